package uz.vizzano.sifatnazoratchi.core.ui.components

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChanged
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.toSize
import coil3.compose.AsyncImage

private const val MaxScale = 5f
private const val DoubleTapScale = 2.5f

/**
 * A photo fitted into the box that pinches to zoom (up to [MaxScale]), pans while zoomed and
 * toggles [DoubleTapScale] on a double tap. While not zoomed, one-finger drags are left to the
 * parent (e.g. a pager). [onZoomChange] reports whether the photo is zoomed; [onTapOutside] runs on
 * a single tap beside the photo. [content] is drawn over the photo, unzoomed.
 */
@Composable
fun ZoomableImage(
    url: String?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    onZoomChange: (Boolean) -> Unit = {},
    onTapOutside: (() -> Unit)? = null,
    content: @Composable BoxScope.() -> Unit = ComposableSingletons.emptyZoomableContent,
) {
    var scale by remember(url) { mutableFloatStateOf(1f) }
    var offset by remember(url) { mutableStateOf(Offset.Zero) }
    var boxSize by remember { mutableStateOf(Size.Zero) }
    // Size of the loaded photo; unknown (Zero) until it has loaded.
    var imageSize by remember(url) { mutableStateOf(Size.Zero) }
    val zoomed = scale > 1f
    val zoomCallback by rememberUpdatedState(onZoomChange)
    val tapOutside by rememberUpdatedState(onTapOutside)

    LaunchedEffect(zoomed) { zoomCallback(zoomed) }

    // Keeps the scaled photo covering the box: it can pan only as far as it overhangs.
    fun clamp(value: Offset, s: Float): Offset {
        val maxX = boxSize.width * (s - 1f) / 2f
        val maxY = boxSize.height * (s - 1f) / 2f
        return Offset(value.x.coerceIn(-maxX, maxX), value.y.coerceIn(-maxY, maxY))
    }

    Box(
        modifier = modifier
            .clipToBounds()
            .onSizeChanged { size: IntSize -> boxSize = size.toSize() }
            .pointerInput(url) {
                detectTapGestures(
                    onDoubleTap = { tap ->
                        if (scale > 1f) {
                            scale = 1f
                            offset = Offset.Zero
                        } else {
                            // Zoom about the tapped point, so it stays under the finger.
                            val center = Offset(boxSize.width / 2f, boxSize.height / 2f)
                            scale = DoubleTapScale
                            offset = clamp((tap - center) * (1f - DoubleTapScale), DoubleTapScale)
                        }
                    },
                    onTap = { tap ->
                        val center = Offset(boxSize.width / 2f, boxSize.height / 2f)
                        // The tap in the photo's own (unzoomed) coordinates.
                        val point = center + (tap - center - offset) / scale
                        if (!fittedRect(imageSize, boxSize).contains(point)) tapOutside?.invoke()
                    },
                )
            }
            .pointerInput(url) {
                awaitEachGesture {
                    awaitFirstDown(requireUnconsumed = false)
                    do {
                        val event = awaitPointerEvent()
                        // A pinch always zooms; a drag pans only while zoomed.
                        if (event.changes.size > 1 || scale > 1f) {
                            val newScale = (scale * event.calculateZoom()).coerceIn(1f, MaxScale)
                            offset = clamp(offset + event.calculatePan(), newScale)
                            scale = newScale
                            event.changes.forEach { if (it.positionChanged()) it.consume() }
                        }
                    } while (event.changes.any { it.pressed })
                    if (scale <= 1f) offset = Offset.Zero
                }
            },
    ) {
        AsyncImage(
            model = url,
            contentDescription = contentDescription,
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer {
                    scaleX = scale
                    scaleY = scale
                    translationX = offset.x
                    translationY = offset.y
                },
            contentScale = ContentScale.Fit,
            onSuccess = { imageSize = it.painter.intrinsicSize },
        )
        content()
    }
}

/** Where a photo of [image] size sits when fitted and centred in [box]; empty if not loaded. */
private fun fittedRect(image: Size, box: Size): Rect {
    if (image.width <= 0f || image.height <= 0f) return Rect.Zero
    val fit = minOf(box.width / image.width, box.height / image.height)
    val size = Size(image.width * fit, image.height * fit)
    val topLeft = Offset((box.width - size.width) / 2f, (box.height - size.height) / 2f)
    return Rect(topLeft, size)
}
