/*
 * Turns taps on a zoomable view into actions: a single tap calls onDismiss, and a double tap
 * toggles between the reset view and a 2.5x zoom aimed at the tap. The caller owns the scale and
 * offset Animatables, and each change animates them in parallel child coroutines of
 * coroutineScope.
 */
package uz.vizzano.sifatnazoratchi.feature.defects

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class TapGestureHandler(
    private val coroutineScope: CoroutineScope,
    private val scale: Animatable<Float, AnimationVector1D>,
    private val offsetX: Animatable<Float, AnimationVector1D>,
    private val offsetY: Animatable<Float, AnimationVector1D>,
    private val onDismiss: () -> Unit
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // These callbacks are not suspending, so the animations are started with
        // coroutineScope.launch.
        detectTapGestures(
            onDoubleTap = { tapOffset ->
                coroutineScope.launch {
                    // Any scale above 1 counts as zoomed, so a double tap resets all three values
                    // at once.
                    if (scale.value > 1f) {
                        launch { scale.animateTo(1f) }
                        launch { offsetX.animateTo(0f) }
                        launch { offsetY.animateTo(0f) }
                    } else {
                        // Zoom in towards the tapped point, keeping the offsets within the zoomed bounds
                        val tx = (size.width / 2f - tapOffset.x) * 1.5f
                        // Example: with width 1000 and tap x 200, tx = (500 - 200) * 1.5 = 450,
                        // which is inside maxX 750.
                        val ty = (size.height / 2f - tapOffset.y) * 1.5f
                        val maxX = size.width * 1.5f / 2f
                        val maxY = size.height * 1.5f / 2f
                        launch { scale.animateTo(2.5f) }
                        launch { offsetX.animateTo(tx.coerceIn(-maxX, maxX)) }
                        launch { offsetY.animateTo(ty.coerceIn(-maxY, maxY)) }
                    }
                }
            },
            onTap = { onDismiss() }
        )
    }
}
