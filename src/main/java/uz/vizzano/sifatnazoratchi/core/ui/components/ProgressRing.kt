package uz.vizzano.sifatnazoratchi.core.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette

private val RingSize = 64.dp
private val RingStroke = 6.dp

/**
 * Circular progress: a [Palette.surfaceSunken] track with a [Palette.primary600] arc from 12
 * o'clock, clockwise, and [centerLabel] in the middle. [progress] runs from 0 to 1.
 */
@Composable
fun ProgressRing(
    progress: Float,
    centerLabel: String,
    modifier: Modifier = Modifier,
) {
    val sweep = 360f * progress.coerceIn(0f, 1f)
    Box(modifier = modifier.size(RingSize), contentAlignment = Alignment.Center) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            val stroke = RingStroke.toPx()
            val inset = stroke / 2
            val arcSize = Size(size.width - stroke, size.height - stroke)
            val topLeft = Offset(inset, inset)
            drawArc(Palette.surfaceSunken, 0f, 360f, false, topLeft, arcSize, style = Stroke(stroke))
            drawArc(
                Palette.primary600, -90f, sweep, false, topLeft, arcSize,
                style = Stroke(stroke, cap = StrokeCap.Round),
            )
        }
        Text(text = centerLabel, style = AppType.label, color = Palette.textStrong, maxLines = 1)
    }
}
