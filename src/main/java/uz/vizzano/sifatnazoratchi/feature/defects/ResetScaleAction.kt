/*
 * Animates the zoom scale back to 1, the unzoomed size.
 */
package uz.vizzano.sifatnazoratchi.feature.defects

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.CoroutineScope

internal class ResetScaleAction(
    private val scale: Animatable<Float, AnimationVector1D>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        // 1 is the lowest scale the gesture handler allows; this action leaves both offsets
        // unchanged.
        scale.animateTo(1f)
    }
}
