package uz.vizzano.sifatnazoratchi.feature.profile

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.unit.dp
import uz.vizzano.sifatnazoratchi.domain.profile.DailyCoefficient
import uz.vizzano.sifatnazoratchi.domain.profile.Profile
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

private val SectionPadding = PaddingValues(vertical = Spacing.s4)
private val ChartHeight = 128.dp
private val ChartColumnWidth = 40.dp

private val ChartBarStrong = Palette.primary500
private val ChartBarWeak = Palette.primary300.copy(alpha = 0.86f)
private val NormLineColor = Palette.surface

@Composable
private fun ChartColumn(
    coefficient: DailyCoefficient,
    heightFraction: Float,
    normFraction: Float,
) {
    // The 100 threshold matches the success cut-off in percentColor and drives both the label and
    // the bar colour.
    val isFull = coefficient.percent >= 100.0
    Column(
        modifier = Modifier.width(ChartColumnWidth),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // toInt truncates, so 99.9 shows "99%" and stays unhighlighted, consistent with isFull.
        Text(
            text = "${coefficient.percent.toInt()}%",
            style = AppType.caption,
            color = if (isFull) ChartBarStrong else Palette.textMuted,
            maxLines = 1,
        )
        Spacer(Modifier.height(Spacing.s1))
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(ChartHeight),
            contentAlignment = Alignment.BottomCenter,
        ) {
            // Dashed norm line, drawn slightly past both column edges
            Canvas(modifier = Modifier.fillMaxSize()) {
                // normFraction counts up from the bottom, so 0.75 puts the line a quarter of the
                // way down from the top.
                val y = size.height * (1f - normFraction)
                drawLine(
                    color = NormLineColor,
                    start = Offset(-12f, y),
                    end = Offset(size.width + 12f, y),
                    strokeWidth = 2f,
                    pathEffect = PathEffect.dashPathEffect(floatArrayOf(12f, 8f)),
                )
            }
            // Declared after the Canvas so the bar is drawn over the norm line wherever the two
            // overlap.
            Box(
                modifier = Modifier
                    .fillMaxWidth(0.55f)
                    .fillMaxHeight(heightFraction.coerceAtLeast(0.02f))
                    .clip(
                        RoundedCornerShape(
                            topStart = Radius.xs,
                            topEnd = Radius.xs,
                        ),
                    )
                    .background(if (isFull) ChartBarStrong else ChartBarWeak),
            )
        }
        Spacer(Modifier.height(Spacing.s2))
        Text(
            text = coefficient.date.dayOfMonth(),
            style = AppType.caption,
            color = Palette.textMuted,
            maxLines = 1,
        )
    }
}

/**
 * Returns the third '-' separated part of a YYYY-MM-DD string, or the whole string when there is
 * no third part.
 */
private fun String.dayOfMonth(): String {
    val parts = split('-')
    return parts.getOrNull(2) ?: this
}

/**
 * Anything below 50, including negative values, falls to the error colour.
 */
private fun percentColor(percent: Double): Color = when {
    percent >= 100.0 -> Palette.success600
    percent >= 50.0 -> Palette.warning600
    else -> Palette.error600
}

@Composable
private fun SettingsSection(
    profile: Profile,
    tab: HistoryTab,
    onTabSelect: (HistoryTab) -> Unit,
) {
    LazyColumn(
        contentPadding = SectionPadding,
        verticalArrangement = Arrangement.spacedBy(Spacing.s3),
    ) {
        settingsSectionItems(tab, profile, onTabSelect, this)
    }
}
