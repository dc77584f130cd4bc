package uz.vizzano.sifatnazoratchi.feature.profile

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.unit.dp
import uz.vizzano.sifatnazoratchi.domain.profile.DailyCoefficient
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

@Composable
private fun CoefficientChart(daily: List<DailyCoefficient>) {
    // The scale is never below 100, so the norm line stays within the chart and an empty list
    // avoids division by zero. With a peak of 150 the norm line sits at 0.67; with a peak of 80 it
    // sits at the top.
    val maxPercent = maxOf(daily.maxOfOrNull { it.percent } ?: 0.0, 100.0)
    // 100% me'yorning eng katta qiymatga nisbatan ulushi.
    val normLineFraction = (100.0 / maxPercent).toFloat()
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Scrolls sideways so that a long list of days does not squeeze the columns.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(Spacing.S2),
            verticalAlignment = Alignment.Top,
        ) {
            // Every fraction is at most 1, because maxPercent is at least each day's percent.
            daily.forEach { coefficient ->
                val fraction = (coefficient.percent / maxPercent).toFloat()
                ChartColumn(coefficient, fraction, normLineFraction)
            }
        }
        Spacer(Modifier.height(Spacing.S3))
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            // The dash is drawn across the middle of a 2dp-high box: 12px on and 8px off.
            Canvas(modifier = Modifier.size(LegendLineWidth, LegendLineHeight)) {
                drawLine(
                    color = NormLineColor,
                    start = Offset(0f, size.height / 2f),
                    end = Offset(size.width, size.height / 2f),
                    strokeWidth = 2f,
                    pathEffect = PathEffect.dashPathEffect(floatArrayOf(12f, 8f), 0f),
                )
            }
            Spacer(Modifier.width(Spacing.S2))
            Text("Kunlik me'yor (100%)", color = Palette.TextMuted, style = AppType.caption)
        }
    }
}
private val LegendLineWidth = 24.dp
private val LegendLineHeight = 2.dp
private val NormLineColor = Color(0xFFCBD5E1)
