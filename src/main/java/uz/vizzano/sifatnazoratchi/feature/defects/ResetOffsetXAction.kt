/*
 * Animates the horizontal offset back to zero, removing any horizontal pan.
 */
package uz.vizzano.sifatnazoratchi.feature.defects

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.CoroutineScope

internal class ResetOffsetXAction(
    private val offsetX: Animatable<Float, AnimationVector1D>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        // animateTo suspends until the value arrives or another animation on offsetX cancels it.
        offsetX.animateTo(0f)
    }
}
