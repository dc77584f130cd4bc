/*
 * Shows a bitmap scaled to fit and centered in the available space, and lets the user draw
 * freehand strokes over it. Strokes are kept in image pixel coordinates: toImageSpace maps touch
 * positions into that space, and drawStroke maps them back onto the screen when painting, so
 * strokes stay on the same spot of the image when the canvas is resized. The stroke being drawn
 * lives in local state and is passed to onStrokeEnd only when the drag ends. After that it is
 * cleared, so it stays visible only if the caller adds it to strokes.
 */
package uz.vizzano.sifatnazoratchi.feature.defectreport

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize

@Composable
fun DrawingCanvas(
    image: ImageBitmap,
    strokes: List<DefectStroke>,
    color: Color,
    strokeWidth: Dp,
    onStrokeEnd: (DefectStroke) -> Unit,
    modifier: Modifier = Modifier,
) {
    BoxWithConstraints(modifier, contentAlignment = Alignment.Center) {
        val imgW = image.width.toFloat()
        val imgH = image.height.toFloat()
        val canvasW = constraints.maxWidth.toFloat()
        val canvasH = constraints.maxHeight.toFloat()

        // The smaller ratio keeps the whole image visible. For example, a 1000x500 canvas and a
        // 2000x2000 image give min(0.5, 0.25) = 0.25, a 500x500 drawn image, offsetX 250 and
        // offsetY 0.
        val scale = minOf(canvasW / imgW, canvasH / imgH)
        val drawnW = imgW * scale
        val drawnH = imgH * scale
        val offsetX = (canvasW - drawnW) / 2f
        val offsetY = (canvasH - drawnH) / 2f

        val density = LocalDensity.current
        val strokeWidthPx = with(density) { strokeWidth.toPx() }
        // The width is stored in image pixels so that drawStroke's multiply by scale gives back
        // the chosen on-screen width; at scale 0.25, 16 screen px is stored as 64.
        val widthInImage = strokeWidthPx / scale

        // Image-space points of the drag in progress.
        var active by remember { mutableStateOf<List<Offset>>(emptyList()) }

        Box(
            modifier = Modifier
                .fillMaxSize()
                // Keyed on the mapping too, so a resized canvas restarts the gesture with its offsets.
                .pointerInput(image, color, widthInImage, scale, offsetX, offsetY) {
                    detectDragGestures(
                        onDragStart = { offset ->
                            active = listOfNotNull(toImageSpace(offset, offsetX, offsetY, scale, imgW, imgH))
                        },
                        onDrag = { change, _ ->
                            change.consume()
                            val pt = toImageSpace(change.position, offsetX, offsetY, scale, imgW, imgH)
                            if (pt != null) active = active + pt
                        },
                        onDragEnd = {
                            if (active.size > 1) {
                                onStrokeEnd(DefectStroke(color, widthInImage, active))
                            }
                            active = emptyList()
                        },
                        onDragCancel = { active = emptyList() },
                    )
                },
        ) {
            Canvas(modifier = Modifier.fillMaxSize()) {
                // toInt truncates, so the painted image can be up to one pixel smaller than drawnW
                // by drawnH.
                drawImage(
                    image = image,
                    dstOffset = IntOffset(offsetX.toInt(), offsetY.toInt()),
                    dstSize = IntSize(drawnW.toInt(), drawnH.toInt()),
                )

                strokes.forEach { stroke ->
                    drawStroke(stroke, offsetX, offsetY, scale)
                }

                // Drawn last so the live stroke appears above the saved ones.
                if (active.size > 1) {
                    drawStroke(
                        DefectStroke(color, widthInImage, active),
                        offsetX,
                        offsetY,
                        scale,
                    )
                }
            }
        }
    }
}

private fun DrawScope.drawStroke(
    stroke: DefectStroke,
    offsetX: Float,
    offsetY: Float,
    scale: Float,
) {
    // A path needs at least one segment, so strokes with fewer than two points are skipped.
    if (stroke.points.size < 2) return
    val path = Path().apply {
        val first = stroke.points.first()
        moveTo(offsetX + first.x * scale, offsetY + first.y * scale)
        stroke.points.drop(1).forEach { p ->
            lineTo(offsetX + p.x * scale, offsetY + p.y * scale)
        }
    }
    drawPath(
        path = path,
        color = stroke.color,
        style = Stroke(
            width = stroke.widthPx * scale,
            cap = StrokeCap.Round,
            join = StrokeJoin.Round,
        ),
    )
}

// Maps a canvas position to image coordinates; null when it falls outside the image.
private fun toImageSpace(
    offset: Offset,
    offsetX: Float,
    offsetY: Float,
    scale: Float,
    imgW: Float,
    imgH: Float,
): Offset? {
    val x = (offset.x - offsetX) / scale
    val y = (offset.y - offsetY) / scale
    // Edge points where x equals imgW are still accepted. Outside points are dropped rather than
    // clamped, so a stroke that leaves the image and comes back is joined by a straight segment.
    if (x < 0f || y < 0f || x > imgW || y > imgH) return null
    return Offset(x, y)
}
