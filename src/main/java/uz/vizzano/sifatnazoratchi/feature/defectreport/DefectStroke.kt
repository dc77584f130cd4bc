package uz.vizzano.sifatnazoratchi.feature.defectreport

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color

/** A freehand stroke: its colour, its width in pixels and the points it passes through. */
data class DefectStroke(val color: Color, val widthPx: Float, val points: List<Offset>)
