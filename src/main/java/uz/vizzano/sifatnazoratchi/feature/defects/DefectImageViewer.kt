/*
 * Shows a defect photo in a full-screen dialog where the user can pinch, pan and double-tap to
 * zoom, and tap to close. Three Animatables hold the zoom factor and the X and Y translation. The
 * gesture handlers and the size effect write to them, and the image's graphicsLayer reads them.
 * The viewport size comes from onSizeChanged and is kept in a MutableState, which the offset
 * clamping reads. A top bar with the order name and a close button, and a bottom hint, are drawn
 * over the image.
 */
package uz.vizzano.sifatnazoratchi.feature.defects

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.X

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import uz.vizzano.sifatnazoratchi.core.ui.components.AppAsyncImage
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Sizing
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

/**
 * MinScale is both the starting zoom and the zoom a double-tap returns to; at this scale
 * clampOffsets computes a bound of zero, so any offset snaps back to the centre.
 */
private const val MinScale = 1f
private const val MaxScale = 5f
private const val DoubleTapScale = 2.5f
/**
 * ARGB literal whose high byte is alpha, giving a partly transparent white disc behind the close
 * icon.
 */
private val CloseButtonBackground = Color(0x52FFFFFF)

/**
 * Full-screen image viewer for a defect photo. Opens over the current screen via a [Dialog]
 * with a dark backdrop, the image and a minimal top bar.
 *
 * Gestures:
 *   - Pinch: scale image [MinScale]..[MaxScale] and pan it.
 *   - Double-tap: toggle between 1× and [DoubleTapScale].
 *   - Tap or the close button dismisses.
 */
@Composable
fun DefectImageViewer(
    imageUrl: String,
    orderName: String,
    onDismiss: () -> Unit,
) {
    // `decorFitsSystemWindows = false` lets the overlay box draw edge-to-edge under the status bar.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false),
    ) {
        // Coroutines launched here are tied to the dialog content and are cancelled when it leaves
        // composition.
        val scope = rememberCoroutineScope()
        val scale = remember { Animatable(MinScale) }
        val offsetX = remember { Animatable(0f) }
        val offsetY = remember { Animatable(0f) }
        // Holds the size of the full-screen container, not the bitmap's own pixel size, so offset
        // bounds are relative to the viewport.
        val imageSize = remember { mutableStateOf(IntSize.Zero) }

        // Children are stacked in order, so the top bar and hint drawn later sit above the
        // zoomable image and receive touches on their own area first.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Palette.neutral950)
                .onSizeChanged { imageSize.value = it },
            contentAlignment = Alignment.TopStart,
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    // Pinch zoom and pan, with the pan kept inside the zoomed image's bounds.
                    .pointerInput(Unit, TransformGestureHandler(scope, scale, offsetX, offsetY))
                    .pointerInput(Unit) {
                        // Tap detection waits out the double-tap window before calling onTap, so a
                        // double-tap never also dismisses.
                        detectTapGestures(
                            onDoubleTap = { tap ->
                                scope.launch {
                                    // Any zoom above 1× counts as zoomed, including a zoom left by
                                    // pinching, so a double-tap then resets both offsets and the
                                    // scale in parallel.
                                    if (scale.value > MinScale) {
                                        launch { offsetX.animateTo(0f) }
                                        launch { offsetY.animateTo(0f) }
                                        scale.animateTo(MinScale)
                                    } else {
                                        // Shift the image so the tapped point moves towards the centre.
                                        launch { offsetX.animateTo((size.width / 2f - tap.x) * (DoubleTapScale - 1f)) }
                                        // With the default centre pivot, this offset keeps the
                                        // tapped point under the finger. Example: width 1000 and
                                        // tap at x=100 give an offset of (500−100)×1.5=600.
                                        // Scaling moves that point to 500+(100−500)×2.5=−500, and
                                        // adding 600 brings it back to 100.
                                        launch { offsetY.animateTo((size.height / 2f - tap.y) * (DoubleTapScale - 1f)) }
                                        // The offset launches are children of this coroutine, so
                                        // it finishes only when all three animations end.
                                        scale.animateTo(DoubleTapScale)
                                    }
                                }
                            },
                            onTap = { onDismiss() },
                        )
                    },
                contentAlignment = Alignment.TopStart,
            ) {
                // Fit letterboxes the photo inside the viewport at 1×; zoom and pan are then
                // applied on top as a layer transform.
                AppAsyncImage(
                    model = imageUrl,
                    contentDescription = "Brak surati",
                    contentScale = ContentScale.Fit,
                    onDark = true,
                    modifier = Modifier
                        .fillMaxSize()
                        .graphicsLayer {
                            // Reading the animated values inside the graphicsLayer block updates
                            // only the layer each frame, without recomposing the image.
                            scaleX = scale.value
                            scaleY = scale.value
                            translationX = offsetX.value
                            translationY = offsetY.value
                        },
                )
            }

            // Re-clamp the offsets whenever the viewport size changes.
            LaunchedEffect(imageSize.value) {
                // The effect restarts on each new size, cancelling the previous run if it has not
                // finished.
                clampOffsetsOnSize(scale, scope, imageSize, offsetX, offsetY)
            }

            // Gets the dismiss callback directly, so the close button works whatever the current
            // zoom.
            TopBar(
                orderName = orderName,
                onDismiss = onDismiss,
                modifier = Modifier.align(Alignment.TopCenter),
            )

            HintText(modifier = Modifier.align(Alignment.BottomCenter))
        }
    }
}

/**
 * weight(1f) lets a long order name shrink and end in an ellipsis while the spacer and the
 * fixed-size close button keep their width.
 */
@Composable
private fun TopBar(
    orderName: String,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The Dialog runs edge-to-edge (decorFitsSystemWindows=false), so `statusBarsPadding`
    // keeps the content below the status bar.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .padding(Spacing.s4),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = orderName,
            modifier = Modifier.weight(1f),
            color = Palette.textOnColor,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = AppType.h3Mobile,
        )
        Spacer(Modifier.width(Spacing.s3))
        // Remembered so the source survives recomposition; with indication set to null, pressing
        // the button shows no ripple.
        val interaction = remember { MutableInteractionSource() }
        Box(
            modifier = Modifier
                .size(Sizing.controlLgTouch)
                .clip(RoundedCornerShape(Radius.full))
                .background(CloseButtonBackground)
                .clickable(interactionSource = interaction, indication = null, onClick = onDismiss),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Lucide.X,
                contentDescription = "Yopish",
                tint = Palette.textOnColor,
                modifier = Modifier.size(Sizing.iconMd),
            )
        }
    }
}

/**
 * A centred caption pinned to the bottom; the trailing spacer adds a little extra gap below the
 * text inside the padding.
 */
@Composable
private fun HintText(modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(Spacing.s6),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = "Yaqinlashtirish uchun ikki barmoq yoki ikki marta bosing",
            color = Palette.neutral400,
            textAlign = TextAlign.Center,
            style = AppType.caption,
        )
        Spacer(Modifier.height(Spacing.s1))
    }
}

/**
 * Bounds each offset by how far the scaled content reaches past the viewport edge. Example: s=2
 * and w=1080 give maxX=540, so an offset of 700 becomes 540. At s≤1, or while the size is still
 * zero, the bound is 0 and the offset is forced to 0.
 */
internal fun clampOffsets(
    scale: Animatable<Float, AnimationVector1D>,
    offsetX: Animatable<Float, AnimationVector1D>,
    offsetY: Animatable<Float, AnimationVector1D>,
    imageSize: MutableState<IntSize>,
    scope: CoroutineScope,
) {
    val s = scale.value
    val w = imageSize.value.width
    val h = imageSize.value.height
    // Maximum translation to keep the image edge from exiting the viewport. Pivot is center so
    // (s-1)*dim/2 is the radius image extends past each edge.
    val maxX = ((w * (s - 1f)) / 2f).coerceAtLeast(0f)
    val maxY = ((h * (s - 1f)) / 2f).coerceAtLeast(0f)
    // snapTo suspends, so it runs in a launched coroutine, and the new offsets are applied after
    // this function has returned.
    scope.launch {
        offsetX.snapTo(offsetX.value.coerceIn(-maxX, maxX))
        offsetY.snapTo(offsetY.value.coerceIn(-maxY, maxY))
    }
}
