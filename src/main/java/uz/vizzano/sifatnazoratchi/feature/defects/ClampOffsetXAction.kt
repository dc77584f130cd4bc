/*
 * Animates the horizontal offset toward targetX, limited to the range from -maxX to maxX.
 */
package uz.vizzano.sifatnazoratchi.feature.defects

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.CoroutineScope

internal class ClampOffsetXAction(
    private val offsetX: Animatable<Float, AnimationVector1D>,
    private val targetX: Float,
    private val maxX: Float,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        // Example: targetX 300 with maxX 200 animates to 200; coerceIn needs maxX to be
        // non-negative.
        offsetX.animateTo(targetX.coerceIn(-maxX, maxX))
    }
}
