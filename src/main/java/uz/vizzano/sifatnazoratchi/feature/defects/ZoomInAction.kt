package uz.vizzano.sifatnazoratchi.feature.defects

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.CoroutineScope

/**
 * Animates the scale to a fixed 2.5, inside the 1 to 5 range the gesture handler enforces.
 */
internal class ZoomInAction(
    private val scale: Animatable<Float, AnimationVector1D>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        // Later pinches multiply this value, so they continue from 2.5.
        scale.animateTo(2.5f)
    }
}
