/*
 * Runs clampOffsets on the given scale and offset animations only once the box has been measured,
 * passing boxSize on as the image size.
 */
package uz.vizzano.sifatnazoratchi.feature.defects

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.CoroutineScope

suspend fun clampOffsetsOnSize(
    scale: Animatable<Float, AnimationVector1D>,
    scope: CoroutineScope,
    boxSize: MutableState<IntSize>,
    offsetX: Animatable<Float, AnimationVector1D>,
    offsetY: Animatable<Float, AnimationVector1D>
) {
    // A zero size means no layout yet, so clamping is skipped.
    if (boxSize.value != IntSize.Zero) clampOffsets(
        scale = scale,
        scope = scope,
        imageSize = boxSize,
        offsetX = offsetX,
        offsetY = offsetY
    )
}
