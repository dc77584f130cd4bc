package uz.vizzano.sifatnazoratchi.feature.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import uz.vizzano.sifatnazoratchi.core.format.formatQuantity
import uz.vizzano.sifatnazoratchi.core.format.formatSomDecimal
import uz.vizzano.sifatnazoratchi.core.ui.components.AppCard
import uz.vizzano.sifatnazoratchi.domain.profile.DailyCoefficient
import uz.vizzano.sifatnazoratchi.domain.profile.Profile
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

private val SectionPadding = PaddingValues(
    start = Spacing.s4,
    top = Spacing.s4,
    end = Spacing.s4,
    bottom = Spacing.s12
)

/**
 * Row order is the summary card, then the chart (only when days exist), then one row per day. The
 * empty-state card appears only when there are no days.
 */
@Composable
private fun CoefficientSection(profile: Profile) {
    val coefficient = profile.coefficient
    LazyColumn(
        contentPadding = SectionPadding,
        verticalArrangement = Arrangement.spacedBy(Spacing.s3)
    ) {
        item(key = "summary") {
            AppCard {
                Text(
                    text = "Oylik o'rtacha",
                    color = Palette.textMuted,
                    style = AppType.caption
                )
                Spacer(Modifier.height(Spacing.s1))
                Row(verticalAlignment = Alignment.Bottom) {
                    Text(
                        text = formatSomDecimal(coefficient.percent),
                        color = Palette.primary600,
                        style = AppType.kpiMobile
                    )
                    Spacer(Modifier.width(Spacing.s1))
                    // The row is bottom-aligned, so the bottom padding lifts the smaller "%" sign
                    // to sit beside the large number.
                    Text(
                        text = "%",
                        modifier = Modifier.padding(bottom = Spacing.s1),
                        color = Palette.primary600,
                        style = AppType.h3Mobile
                    )
                }
                Spacer(Modifier.height(Spacing.s3))
                HorizontalDivider(color = Palette.borderSubtle)
                Spacer(Modifier.height(Spacing.s3))
                Row(horizontalArrangement = Arrangement.spacedBy(Spacing.s6)) {
                    Column {
                        Text(
                            text = "Miqdor",
                            color = Palette.textMuted,
                            style = AppType.caption
                        )
                        Text(
                            text = formatQuantity(coefficient.totalQuantity) + " dona",
                            color = Palette.textStrong,
                            style = AppType.label
                        )
                    }
                    Column {
                        Text(
                            text = "Kunlik me'yor",
                            color = Palette.textMuted,
                            style = AppType.caption
                        )
                        // This value is a fixed string and is not read from the profile.
                        Text(
                            text = "500 daqiqa",
                            color = Palette.textStrong,
                            style = AppType.label
                        )
                    }
                }
            }
        }
        // This check and the empty-state check below are mutually exclusive, so exactly one of the
        // chart and the placeholder is shown.
        if (coefficient.daily.isNotEmpty()) {
            item(key = "chart") {
                AppCard {
                    Text(
                        text = "Kunlik ko'rsatkich",
                        color = Palette.textStrong,
                        style = AppType.label
                    )
                    Spacer(Modifier.height(Spacing.s1))
                    Text(
                        text = "Ustun balandligi kunlik foizni bildiradi",
                        color = Palette.textMuted,
                        style = AppType.caption
                    )
                    Spacer(Modifier.height(Spacing.s4))
                    CoefficientChart(coefficient.daily)
                }
            }
        }
        // LazyColumn keys must be unique, so two entries with the same date would fail at layout.
        // Date keys also share the key space with "summary", "chart" and "empty".
        items(coefficient.daily, key = { it.date }) { day ->
            DailyCoefficientItem(day)
        }
        if (coefficient.daily.isEmpty()) {
            item(key = "empty") {
                ProfileSectionEmptyContent()
            }
        }
    }
}

@Composable
private fun DailyCoefficientItem(day: DailyCoefficient) {
    Column(
        verticalArrangement = Arrangement.spacedBy(2.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                modifier = Modifier.weight(1f),
                text = formatDayDate(day.date),
                color = Palette.textStrong,
                style = AppType.caption,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // Fixed widths keep the percent and quantity columns aligned from row to row. The date
            // takes the remaining space and is cut with an ellipsis when it does not fit.
            Text(
                modifier = Modifier.width(72.dp),
                text = formatSomDecimal(day.percent) + "%",
                color = Palette.primary600,
                style = AppType.caption,
                textAlign = TextAlign.End
            )
            Text(
                modifier = Modifier.width(80.dp),
                text = formatQuantity(day.quantity) + " dona",
                color = Palette.textMuted,
                style = AppType.caption,
                textAlign = TextAlign.End
            )
        }
        // The same minutes value is shown in two formats, with the second in parentheses.
        Text(
            text = formatMinutes(day.minutes) + " (" + formatWorkingHours(day.minutes) + ")",
            color = Palette.textMuted,
            style = AppType.caption,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )
    }
}

@Composable
private fun ProfileSectionEmptyContent() {
    AppCard {
        Text(
            text = "Ma'lumot topilmadi",
            color = Palette.textMuted,
            style = AppType.caption
        )
    }
}

/**
 * Daily-coefficient chart: one bar per day, the bar's height follows the day's percent.
 */
@Composable
private fun CoefficientChart(daily: List<DailyCoefficient>) {
    // Bars are scaled against the largest daily percent, not against 100, so the tallest bar
    // always fills the 120 dp row. For example, percents 40 and 80 give heights of 0.5 and 1.0. An
    // empty list falls back to 0.0, though the caller only shows the chart when there are days.
    val maxPercent = daily.maxOfOrNull { it.percent } ?: 0.0
    Row(
        modifier = Modifier.fillMaxWidth().height(120.dp),
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment = Alignment.Bottom
    ) {
        // When the maximum is zero or negative, every bar gets height 0 instead of dividing by it.
        // Negative percents are clamped to 0.
        daily.forEach { day ->
            val fraction = if (maxPercent > 0.0) (day.percent / maxPercent).toFloat().coerceIn(0f, 1f) else 0f
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(fraction)
                    .background(Palette.primary600)
            )
        }
    }
}
