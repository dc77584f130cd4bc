package uz.vizzano.sifatnazoratchi.core.ui.components

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius

/**
 * Skeleton "shimmer" placeholder.
 *
 * Skeletons are placeholders for content that has not arrived yet; their only motion is the
 * shimmer loop, a highlight band sweeping across a solid base colour.
 */
private val ShimmerBase = Palette.neutral200
private val ShimmerHighlight = Palette.neutral100
private val DarkShimmerBase = Color(0xFF2A2E38)
private val DarkShimmerHighlight = Color(0xFF3D4453)

// Band geometry for the travelling highlight. The band is a fraction of the element width so the
// sweep reads the same size on every ShimmerBox instantiation, regardless of how long that
// placeholder happens to be. The sweep range spans one band-width before the element's start,
// so the highlight enters the bounds cleanly instead of popping in at the edge.
private const val ShimmerBandWidth = 0.45f
/**
 * This is the time for one full sweep from off-left to off-right.
 */
private const val ShimmerDurationMs = 1100

/**
 * A rectangular filled block that loops a traveling highlight band behind it. The highlight is a
 * `Brush.linearGradient` whose `start`/`end` offsets are derived from the animated progress value
 * inside the draw cache. Dimensions stay caller-owned (`modifier.fillMaxWidth(...)` etc.); this
 * composable only contributes the height and the shimmer fill inside a rounded clip whose corner
 * radius defaults to [Radius.xs].
 */
@Composable
fun ShimmerBox(modifier: Modifier = Modifier, height: Dp = 16.dp, cornerRadius: Dp = Radius.xs) {
 Box(
  modifier
   .height(height)
   .clip(RoundedCornerShape(cornerRadius))
   .shimmerBackground()
 )
}

/**
 * The reusable shimmer *fill* — the base colour plus the travelling highlight band, without any
 * height or shape. Extracted so skeleton cards (not just thin lines) can shimmer: this is the
 * drop-in replacement for a solid skeleton `background(...)`, same geometry, animated fill, drawn
 * via [drawWithCache] with [Brush] offsets.
 */
@Composable
fun Modifier.shimmerBackground(): Modifier {
    val transition = rememberInfiniteTransition(label = "shimmer")
    val progress by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(ShimmerDurationMs), RepeatMode.Restart),
        label = "shimmerProgress",
    )
    return drawWithCache {
        val band = size.width * ShimmerBandWidth
        val travel = size.width + band
        // Reading progress here re-runs this cache block every frame, so the brush moves with the
        // animation. Example at width 200: band = 90 and travel = 290. At progress 0 the band
        // spans -90..0, entirely left of the element. At progress 1 it spans 200..290, entirely
        // right.
        val start = -band + progress * travel
        val brush = Brush.linearGradient(
            colors = listOf(ShimmerBase, ShimmerHighlight, ShimmerBase),
            start = Offset(start, 0f),
            end = Offset(start + band, 0f),
        )
        // The base is painted first so the fill stays solid where the gradient band is not.
        onDrawBehind {
            drawRect(ShimmerBase)
            drawRect(brush)
        }
    }
}

/** Shimmer fill with the *dark-mode* base/highlight — for skeletons on the inverse (hero) card. */
@Composable
fun Modifier.shimmerBackgroundOnDark(): Modifier {
    val transition = rememberInfiniteTransition(label = "shimmerDark")
    val progress by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(ShimmerDurationMs), RepeatMode.Restart),
        label = "shimmerDarkProgress",
    )
    return drawWithCache {
        val band = size.width * ShimmerBandWidth
        val travel = size.width + band
        // The geometry matches shimmerBackground. Only the colours differ.
        val start = -band + progress * travel
        val brush = Brush.linearGradient(
            colors = listOf(DarkShimmerBase, DarkShimmerHighlight, DarkShimmerBase),
            start = Offset(start, 0f),
            end = Offset(start + band, 0f),
        )
        onDrawBehind {
            drawRect(DarkShimmerBase)
            drawRect(brush)
        }
    }
}
