package uz.vizzano.sifatnazoratchi.feature.defectreport

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path

import androidx.compose.ui.graphics.toArgb

/**
 * A copy of [this] with every [strokes] polyline drawn in, or [this] itself when there are no strokes.
 * Never mutates the source bitmap.
 */
fun Bitmap.withStrokes(strokes: List<DefectStroke>): Bitmap {
  // Returns the same instance, so callers cannot assume they got a fresh bitmap.
  if (strokes.isEmpty()) return this
  // Canvas needs a mutable bitmap. Drawing on this ARGB_8888 copy leaves the source unchanged.
  val result = this.copy(Bitmap.Config.ARGB_8888, /* isMutable= */ true)
  val canvas = Canvas(result)
  val paint =
    Paint().apply {
      isAntiAlias = true
      style = Paint.Style.STROKE
      strokeCap = Paint.Cap.ROUND
      strokeJoin = Paint.Join.ROUND
    }
  for (stroke in strokes) {
    // A single point has no segment to draw, so such strokes are skipped.
    if (stroke.points.size < 2) continue
    paint.color = stroke.color.toArgb()
    paint.strokeWidth = stroke.widthPx
    val path =
      Path().apply {
        val first = stroke.points.first()
        moveTo(first.x, first.y)
        for (point in stroke.points.drop(1)) lineTo(point.x, point.y)
      }
    canvas.drawPath(path, paint)
  }
  return result
}
