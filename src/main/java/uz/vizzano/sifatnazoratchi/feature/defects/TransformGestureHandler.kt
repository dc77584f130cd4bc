/*
 * Applies pinch-zoom and pan gestures to the shared scale and offset animatables, launching each
 * update on scope so the gesture callback does not suspend. Scale stays within 1 to 5, and the
 * offsets stay within the part of the zoomed content that overflows the pointer area.
 */
package uz.vizzano.sifatnazoratchi.feature.defects

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class TransformGestureHandler(
    private val scope: CoroutineScope,
    private val scale: Animatable<Float, AnimationVector1D>,
    private val offsetX: Animatable<Float, AnimationVector1D>,
    private val offsetY: Animatable<Float, AnimationVector1D>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTransformGestures { _, pan, zoom, _ ->
            scope.launch {
                // Zoom is a per-event factor: scale 4 times zoom 1.5 gives 6, which is coerced to
                // 5.
                val newScale = (scale.value * zoom).coerceIn(1f, 5f)
                scale.snapTo(newScale)
                if (newScale != 1f) {
                    // Pan is limited to the part of the zoomed image that extends past the viewport
                    val maxX = size.width * (newScale - 1) / 2f
                    // Width 1000 at scale 3 gives maxX 1000, half of the 2000 extra pixels.
                    val maxY = size.height * (newScale - 1) / 2f
                    offsetX.snapTo((offsetX.value + pan.x).coerceIn(-maxX, maxX))
                    offsetY.snapTo((offsetY.value + pan.y).coerceIn(-maxY, maxY))
                } else {
                    // At scale 1 nothing overflows, so the content is recentred.
                    offsetX.snapTo(0f)
                    offsetY.snapTo(0f)
                }
            }
        }
    }
}
