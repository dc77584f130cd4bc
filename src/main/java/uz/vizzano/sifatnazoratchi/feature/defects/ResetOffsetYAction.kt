/*
 * Animates the vertical offset back to zero, removing any vertical pan.
 */
package uz.vizzano.sifatnazoratchi.feature.defects

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.CoroutineScope

internal class ResetOffsetYAction(
    private val offsetY: Animatable<Float, AnimationVector1D>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        // Zero is also where the gesture handler puts both offsets once the scale returns to 1.
        offsetY.animateTo(0f)
    }
}
