package uz.vizzano.sifatnazoratchi.feature.profile

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.composables.icons.lucide.ArrowLeft
import com.composables.icons.lucide.ChevronDown
import com.composables.icons.lucide.CircleCheck
import com.composables.icons.lucide.CircleX
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.X
import java.time.YearMonth
import kotlin.math.roundToInt
import kotlin.text.split
import uz.vizzano.sifatnazoratchi.core.format.formatQuantity
import uz.vizzano.sifatnazoratchi.core.format.formatSom
import uz.vizzano.sifatnazoratchi.core.format.formatSomDecimal
import uz.vizzano.sifatnazoratchi.core.ui.components.AppAsyncImage
import uz.vizzano.sifatnazoratchi.core.ui.components.AppCard
import uz.vizzano.sifatnazoratchi.domain.profile.Advance
import uz.vizzano.sifatnazoratchi.domain.profile.AttendanceDay
import uz.vizzano.sifatnazoratchi.domain.profile.DailyCoefficient
import uz.vizzano.sifatnazoratchi.domain.profile.DepartmentChange
import uz.vizzano.sifatnazoratchi.domain.profile.Profile
import uz.vizzano.sifatnazoratchi.domain.profile.SalaryChange
import uz.vizzano.sifatnazoratchi.domain.profile.WorkLog
import uz.vizzano.sifatnazoratchi.feature.main.MainTabContentBottomPadding
import uz.vizzano.sifatnazoratchi.feature.terms.TermsContent
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Sizing
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

private const val BarWidthRatio = 0.55f
private const val ChevronExpandedDegrees = 180f
private const val ColumnGapPx = 12f
/**
 * The norm line is dashed as 12px on, then 8px off.
 */
private const val DashOffPx = 8f
private const val DashOnPx = 12f
/**
 * Half of NormPercent, so 50% of the norm.
 */
private const val HalfNormPercent = 50.0
private const val MinBarFraction = 0.02f
private const val NormLineWidthPx = 2f
private const val NormPercent = 100.0

private val SectionPadding = PaddingValues(
    start = Spacing.s5,
    top = Spacing.s2,
    end = Spacing.s5,
    bottom = MainTabContentBottomPadding,
)
private val ChartHeight = 160.dp
private val ChartColumnWidth = 44.dp
private val LegendLineWidth = 24.dp
private val LegendLineHeight = 8.dp
private val ChartBarStrong = Palette.primary600
private val ChartBarWeak = Palette.primary300
private val NormLineColor = Palette.error600
private val AttendanceThumbSize = 20.dp
/**
 * The ARGB alpha 0xF2 gives about 95% opaque black.
 */
private val ShotViewerBackground = Color(0xF2000000)
/**
 * The ARGB alpha 0xB3 gives about 70% opaque white.
 */
private val ShotViewerSubtitle = Color(0xB3FFFFFF)

@Composable
fun ProfileSectionScreen(
    section: ProfileSection,
    state: ProfileUiState,
    onBack: () -> Unit,
    onMonthSelect: (YearMonth) -> Unit,
    onHistoryTabSelect: (HistoryTab) -> Unit,
    onWorkGroupingSelect: (WorkGrouping) -> Unit,
    onToggleWorkGroup: (String) -> Unit,
    onWeightDialogOpen: () -> Unit,
) {
    // Read once into a local so the null check below smart-casts it for the sections that need a
    // profile.
    val profile = state.profile
    Column(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding(),
    ) {
        // The month is null for sections without a date filter.
        SectionTopBar(
            title = section.label,
            month = if (section.hasDateFilter) state.month else null,
            onMonthSelect = onMonthSelect,
            onBack = onBack,
        )
        // Activity, second check and terms come before the null check, so they render even when no
        // profile is loaded, each with its own loading and error state.
        if (section == ProfileSection.Activity) {
            ActivitySection(
                summary = state.activity,
                weight = state.weight,
                isLoading = state.activityLoading,
                error = state.activityError,
                onWeightClick = onWeightDialogOpen,
            )
        } else if (section == ProfileSection.SecondCheck) {
            SecondCheckSection(
                report = state.secondChecks,
                isLoading = state.secondChecksLoading,
                error = state.secondChecksError,
            )
        } else if (section == ProfileSection.Terms) {
            TermsContent(contentPadding = SectionPadding)
        } else if (profile == null) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(text = "Ma'lumot yo'q", color = Palette.textMuted, style = AppType.body)
            }
        } else {
            when (section) {
                ProfileSection.Coefficient -> CoefficientSection(profile)
                ProfileSection.Settings -> SettingsSection(
                    profile = profile,
                    tab = state.historyTab,
                    onTabSelect = onHistoryTabSelect,
                )
                ProfileSection.Work -> WorkSection(
                    profile = profile,
                    grouping = state.workGrouping,
                    expandedKey = state.expandedWorkGroup,
                    onGroupingSelect = onWorkGroupingSelect,
                    onToggleGroup = onToggleWorkGroup,
                )
                ProfileSection.Attendance -> AttendanceSection(profile)
                ProfileSection.Advance -> AdvanceSection(profile)
                // Handled above; keep `when` exhaustive.
                ProfileSection.Activity,
                ProfileSection.SecondCheck,
                ProfileSection.Terms -> Unit
            }
        }
    }
}

// Top bar of a profile section: a back button, the section title and an
// optional month picker, laid out in a single row.
@Composable
private fun SectionTopBar(
    title: String,
    month: YearMonth?,
    onMonthSelect: (YearMonth) -> Unit,
    onBack: () -> Unit,
) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = Spacing.s4, vertical = Spacing.s3),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // Clip comes before clickable so the press ripple stays inside the round shape. The box is
        // sized as a touch control rather than to the icon, so the tappable area does not depend
        // on the icon size.
        Box(
            Modifier
                .size(Sizing.controlMdTouch)
                .clip(RoundedCornerShape(Radius.full))
                .clickable(onClick = onBack),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                Lucide.ArrowLeft,
                contentDescription = "Orqaga",
                tint = Palette.textPrimary,
                modifier = Modifier.size(Sizing.iconLg),
            )
        }
        Spacer(Modifier.width(Spacing.s2))
        // Weight takes all leftover width, which pushes the month picker to the right edge. A long
        // title is cut to one ellipsized line instead of squeezing the picker.
        Text(
            title, style = AppType.h3Mobile, color = Palette.textStrong, modifier = Modifier.weight(1f),
            maxLines = 1, overflow = TextOverflow.Ellipsis,
        )
        // A null month hides both the picker and its spacer, so the title ends without a trailing
        // gap.
        if (month != null) {
            Spacer(Modifier.width(Spacing.s2))
            AppBarMonthPicker(month, onMonthSelect)
        }
    }
}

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
                text = day.date.toDisplayDate(),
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
            text = formatMinutes(day.normativeMinutes) + " (" + formatWorkingHours(day.normativeMinutes) + ")",
            color = Palette.textMuted,
            style = AppType.caption,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/** 480.0 → "480 daqiqa". */
private fun formatMinutes(minutes: Double): String = "${formatSomDecimal(minutes)} daqiqa"

/** 490.0 → "8 soat 10 daqiqa". */
private fun formatWorkingHours(minutes: Double): String {
    val total = minutes.roundToInt()
    return "${total / 60} soat ${total % 60} daqiqa"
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

@Composable
private fun CoefficientChart(daily: List<DailyCoefficient>) {
    // The scale is never below 100, so the norm line stays within the chart and an empty list
    // avoids division by zero. With a peak of 150 the norm line sits at 0.67; with a peak of 80 it
    // sits at the top.
    val maxPercent = maxOf(daily.maxOfOrNull { it.percent } ?: 0.0, NormPercent)
    // 100% me'yorning eng katta qiymatga nisbatan ulushi.
    val normLineFraction = (NormPercent / maxPercent).toFloat()
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Scrolls sideways so that a long list of days does not squeeze the columns.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(Spacing.s2),
            verticalAlignment = Alignment.Top,
        ) {
            // Every fraction is at most 1, because maxPercent is at least each day's percent.
            daily.forEach { coefficient ->
                val fraction = (coefficient.percent / maxPercent).toFloat()
                ChartColumn(coefficient, fraction, normLineFraction)
            }
        }
        Spacer(Modifier.height(Spacing.s3))
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            // The dash is drawn across the middle of a 2dp-high box: 12px on and 8px off.
            Canvas(modifier = Modifier.size(LegendLineWidth, LegendLineHeight)) {
                drawLine(
                    color = NormLineColor,
                    start = Offset(0f, size.height / 2f),
                    end = Offset(size.width, size.height / 2f),
                    strokeWidth = NormLineWidthPx,
                    pathEffect = PathEffect.dashPathEffect(floatArrayOf(DashOnPx, DashOffPx), 0f),
                )
            }
            Spacer(Modifier.width(Spacing.s2))
            Text("Kunlik me'yor (100%)", color = Palette.textMuted, style = AppType.caption)
        }
    }
}
@Composable
private fun ChartColumn(
    coefficient: DailyCoefficient,
    heightFraction: Float,
    normFraction: Float,
) {
    // The 100 threshold matches the success cut-off in percentColor and drives both the label and
    // the bar colour.
    val isFull = coefficient.percent >= NormPercent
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
                    start = Offset(-ColumnGapPx, y),
                    end = Offset(size.width + ColumnGapPx, y),
                    strokeWidth = NormLineWidthPx,
                    pathEffect = PathEffect.dashPathEffect(floatArrayOf(DashOnPx, DashOffPx)),
                )
            }
            // Declared after the Canvas so the bar is drawn over the norm line wherever the two
            // overlap.
            Box(
                modifier = Modifier
                    .fillMaxWidth(BarWidthRatio)
                    .fillMaxHeight(heightFraction.coerceAtLeast(MinBarFraction))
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
    percent >= NormPercent -> Palette.success600
    percent >= HalfNormPercent -> Palette.warning600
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
        settingsSectionItems(tab, profile, onTabSelect)
    }
}

// Lazy list content of the settings section: the account card, the history tabs,
// and the salary or group change items of the selected tab.
private fun LazyListScope.settingsSectionItems(
    tab: HistoryTab,
    profile: Profile,
    onTabSelect: (HistoryTab) -> Unit,
) {
                            // Keys across the whole list must be unique, so a change id equal to
                            // "account", "tabs" or a placeholder key would collide.
                            item("account") {
                                AppCard {
                                    InfoRow("Login", profile.username)
                                    Spacer(Modifier.height(Spacing.s3))
                                    HorizontalDivider(color = Palette.borderSubtle)
                                    Spacer(Modifier.height(Spacing.s3))
                                    // A missing phone shows a dash, so the row stays in place.
                                    InfoRow("Telefon", profile.phone ?: "—")
                                    Spacer(Modifier.height(Spacing.s3))
                                    HorizontalDivider(color = Palette.borderSubtle)
                                    Spacer(Modifier.height(Spacing.s3))
                                    InfoRow("To'lov turi", profile.paymentType.label)
                                    // Each optional row adds its own spacer and divider before
                                    // itself, so a hidden row leaves no stray divider at the
                                    // card's end.
                                    if (profile.salaryVisible) {
                                        Spacer(Modifier.height(Spacing.s3))
                                        HorizontalDivider(color = Palette.borderSubtle)
                                        Spacer(Modifier.height(Spacing.s3))
                                        // The balance appears only when salaryVisible is set.
                                        InfoRow("Balans", "${formatSom(profile.balance)} so'm")
                                    }
                                    // Nazoratchida bo'lim bo'lmasligi mumkin — shunday bo'lsa qator ko'rinmaydi.
                                    profile.department?.let { dept ->
                                        Spacer(Modifier.height(Spacing.s3))
                                        HorizontalDivider(color = Palette.borderSubtle)
                                        Spacer(Modifier.height(Spacing.s3))
                                        InfoRow("Bo'lim", dept)
                                    }
                                }
                            }

                            item("tabs") {
                                HistoryTabs(tab, onTabSelect)
                            }

                            // Only the selected tab's branch adds items, so salary and department
                            // change ids never share the list; ids within one history must still
                            // be unique, because LazyColumn rejects duplicate keys.
                            when (tab) {
                                HistoryTab.Salary -> {
                                    // An empty salary history gets one placeholder item instead of
                                    // leaving blank space under the tabs.
                                    if (profile.salaryChanges.isEmpty()) {
                                        item("no-salary") {
                                            Text(
                                                "Maosh tarixida hozircha o'zgarish yo'q.",
                                                style = AppType.body,
                                                color = Palette.textSecondary,
                                            )
                                        }
                                    } else {
                                        // Keying by id ties each row's state to its change rather
                                        // than to its position when the history updates.
                                        items(
                                            profile.salaryChanges,
                                            key = { it.id },
                                        ) { change ->
                                            SalaryChangeRow(change)
                                        }
                                    }
                                }
                                HistoryTab.Groups -> {
                                    // An empty group history gets its own placeholder, with a key
                                    // distinct from the salary one.
                                    if (profile.departmentChanges.isEmpty()) {
                                        item("no-groups") {
                                            Text(
                                                "Guruh tarixi hozircha bo'sh.",
                                                style = AppType.body,
                                                color = Palette.textSecondary,
                                            )
                                        }
                                    } else {
                                        items(
                                            profile.departmentChanges,
                                            key = { it.id },
                                        ) { change ->
                                            DepartmentChangeRow(change)
                                        }
                                    }
                                }
                            }
}

// One salary change: the date, then the old and new salary.
@Composable
private fun SalaryChangeRow(change: SalaryChange) {
    AppCard(contentPadding = Spacing.s4) {
        Text(change.date.toDisplayDate(), style = AppType.caption, color = Palette.textMuted)
        Text(
            "${formatSom(change.from)} → ${formatSom(change.to)} so'm",
            style = AppType.label,
            color = Palette.textStrong,
        )
    }
}

// One department change: the date and time, then the old and new department.
@Composable
private fun DepartmentChangeRow(change: DepartmentChange) {
    AppCard(contentPadding = Spacing.s4) {
        Text(
            "${change.date.toDisplayDate()} ${change.time}".trim(),
            style = AppType.caption,
            color = Palette.textMuted,
        )
        Text(
            "${change.from ?: "—"} → ${change.to ?: "—"}",
            style = AppType.label,
            color = Palette.textStrong,
        )
    }
}

// Pill-shaped segmented control with one equally weighted cell per history tab.
@Composable
private fun HistoryTabs(tab: HistoryTab, onSelect: (HistoryTab) -> Unit) {
    // The inner padding keeps a sunken rim visible around the active cell.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Radius.full))
            .background(Palette.surfaceSunken)
            .padding(Spacing.s1),
        horizontalArrangement = Arrangement.Start,
    ) {
        // Cells follow enum declaration order, so a new HistoryTab entry adds a cell.
        HistoryTab.entries.forEach { t ->
            val active = t == tab
            // Clip comes before background and clickable so the highlight and ripple stay inside
            // the pill, and padding comes after clickable so the whole cell is tappable.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(Radius.full))
                    .background(if (active) Palette.surfaceCard else Color.Transparent)
                    .clickable { onSelect(t) }
                    .padding(vertical = Spacing.s2),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = t.label,
                    style = AppType.button,
                    color = if (active) Palette.success600 else Palette.textMuted,
                    maxLines = 1,
                )
            }
        }
    }
}

// Label on the left, single-line value aligned to the end.
@Composable
private fun InfoRow(label: String, value: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The value is unweighted, so the Row measures it first and the label only gets the width
        // left over. A long value can squeeze the label, and it ellipsizes only past the full row
        // width.
        Text(
            label,
            modifier = Modifier.weight(1f),
            style = AppType.body,
            color = Palette.textMuted,
        )
        Text(
            value,
            style = AppType.label,
            color = Palette.textStrong,
            textAlign = TextAlign.End,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

// Full-screen turnstile photo; tapping anywhere or the close icon dismisses it.
@Composable
private fun AttendanceShotViewer(shot: AttendanceShot, onDismiss: () -> Unit) {
    // Turning off the platform default width lets the content span the whole screen instead of the
    // narrower default dialog width.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(ShotViewerBackground)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = onDismiss,
                ),
        ) {
            // Drawn first so the header row below stacks on top of the photo. Fit keeps the whole
            // photo visible, letterboxed on the background.
            AppAsyncImage(
                shot.imageUrl,
                "Turniket surati",
                Modifier
                    .fillMaxSize()
                    .padding(Spacing.s4)
                    .align(Alignment.Center),
                ContentScale.Fit,
                true,
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.TopCenter)
                    .statusBarsPadding()
                    .padding(horizontal = Spacing.s4, vertical = Spacing.s3),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The weight pushes the close icon to the right edge.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = if (shot.isCheckIn) "Kelish" else "Ketish",
                        color = Palette.textOnColor,
                        style = AppType.label,
                    )
                    Text(
                        text = shot.date.toDisplayDate() + "  " + shot.time,
                        color = ShotViewerSubtitle,
                        style = AppType.caption,
                    )
                }
                // This clickable is the innermost one and takes the tap, so onDismiss runs once
                // and not again from the backdrop.
                Icon(
                    imageVector = Lucide.X,
                    contentDescription = "Yopish",
                    modifier = Modifier
                        .size(Sizing.iconMd)
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClick = onDismiss,
                        ),
                    tint = Palette.textOnColor,
                )
            }
        }
    }
}

/**
 * A count and its label, both in the accent colour, on a rounded tile. The modifier lets the
 * caller set width or weight.
 */
@Composable
private fun AttendanceStat(
    value: Int,
    label: String,
    accent: Color,
    background: Color,
    modifier: Modifier = Modifier,
) {
    // Clip comes before background so the fill takes the rounded shape; in the other order the
    // corners would stay square.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(Radius.xl))
            .background(background)
            .padding(vertical = Spacing.s4),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(text = value.toString(), color = accent, style = AppType.h2Mobile)
        Text(text = label, color = accent, style = AppType.caption)
    }
}

@Composable
private fun AttendanceRow(
    day: AttendanceDay,
    onShotClick: (AttendanceShot) -> Unit,
) {
    /**
     * Absent days get the error background and border, so they stand out from present ones.
     */
    AppCard(
        background = if (day.isPresent) Palette.surfaceCard else Palette.error50,
        borderColor = if (day.isPresent) Palette.borderDefault else Palette.error200,
        contentPadding = Spacing.s4,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                imageVector = if (day.isPresent) Lucide.CircleCheck else Lucide.CircleX,
                contentDescription = null,
                tint = if (day.isPresent) Palette.success600 else Palette.error600,
                modifier = Modifier.size(Sizing.iconMd),
            )
            Spacer(Modifier.width(Spacing.s3))
            // The weight makes the date take up the remaining width, which pushes the time chips
            // to the right edge.
            Text(
                text = day.date.toDisplayDate(),
                style = AppType.label,
                color = Palette.textStrong,
                modifier = Modifier.weight(1f),
            )
            day.checkIn?.let { time ->
                TimeChip(time, day.checkInImage) {
                    // `it` is the image URL that TimeChip hands back. That only happens when the
                    // chip has an image, so a shot is never built without a url.
                    onShotClick(AttendanceShot(it, day.date, day.checkIn, isCheckIn = true))
                }
            }
            // The spacer sits inside this block, so it appears only when there is a check-out chip
            // to separate.
            day.checkOut?.let { time ->
                Spacer(Modifier.width(Spacing.s2))
                TimeChip(time, day.checkOutImage) {
                    onShotClick(AttendanceShot(it, day.date, day.checkOut, isCheckIn = false))
                }
            }
        }
    }
}

@Composable
private fun TimeChip(time: String, imageUrl: String?, onImageClick: (String) -> Unit) {
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(Radius.full))
            .background(Palette.surfaceSunken)
            .padding(horizontal = Spacing.s2, vertical = Spacing.s1),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(text = time, style = AppType.caption, color = Palette.textSecondary)
        // Without an image the chip shows only the time and can't be clicked.
        if (imageUrl != null) {
            Spacer(Modifier.width(Spacing.s1))
            // The clip comes before clickable, so the press ripple is drawn inside the circle.
            AppAsyncImage(
                model = imageUrl,
                contentDescription = "Turniket surati — kattalashtirish uchun bosing",
                modifier = Modifier
                    .size(AttendanceThumbSize)
                    .clip(CircleShape)
                    .clickable { onImageClick(imageUrl) },
            )
        }
    }
}

@Composable
private fun AdvanceSection(profile: Profile) {
    // An empty list sums to zero.
    val total = profile.advances.sumOf { it.amount }
    LazyColumn(
        contentPadding = SectionPadding,
        verticalArrangement = Arrangement.spacedBy(Spacing.s3),
    ) {
        item(key = "total") {
            AppCard {
                Text("Olingan avans", style = AppType.caption, color = Palette.textMuted)
                Spacer(Modifier.height(Spacing.s1))
                // Bottom alignment lines the small unit label up with the bottom of the larger
                // amount.
                Row(verticalAlignment = Alignment.Bottom) {
                    Text(
                        formatSom(total),
                        style = AppType.kpiMobile,
                        color = Palette.warning600,
                    )
                    Spacer(Modifier.width(Spacing.s2))
                    Text(
                        "so'm",
                        style = AppType.body,
                        color = Palette.textMuted,
                        modifier = Modifier.padding(bottom = Spacing.s1),
                    )
                }
            }
        }
        // Lazy list keys must be unique, so advance ids must not repeat or equal "total" or
        // "empty".
        items(profile.advances, key = { it.id }) { advance -> AdvanceRow(advance) }
        // The total card stays first even with no advances, showing a sum of zero above this
        // message.
        if (profile.advances.isEmpty()) {
            item(key = "empty") { EmptySectionCard("Avanslar ro'yxati bo'sh.") }
        }
    }
}

// Date and optional comment on the left, the amount on the right.
@Composable
private fun AdvanceRow(advance: Advance) {
    AppCard(contentPadding = Spacing.s4) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(advance.date.toDisplayDate(), style = AppType.label, color = Palette.textStrong)
                advance.comment?.takeIf(String::isNotBlank)?.let {
                    Text(it, style = AppType.caption, color = Palette.textMuted)
                }
            }
            Text("${formatSom(advance.amount)} so'm", style = AppType.numeric, color = Palette.warning600)
        }
    }
}

@Composable
fun EmptySectionCard(message: String) {
    AppCard(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            message,
            style = AppType.body,
            color = Palette.textMuted,
            textAlign = TextAlign.Center,
        )
    }
}

private fun String.toDisplayDate(): String {
    // "yyyy-MM-dd" → "dd.MM.yyyy"
    val parts = split('-')
    // Only a string with exactly two hyphens is reordered, so "a-b-c" becomes "c.b.a"; anything
    // else is returned unchanged, and the parts are not checked to be numbers.
    return if (parts.size == 3) "${parts[2]}.${parts[1]}.${parts[0]}" else this
}

// Groups the work log by order or by day, sorts the groups by earnings (highest first)
// and lays them out in a lazy list.
@Composable
private fun WorkSection(
    profile: Profile,
    grouping: WorkGrouping,
    expandedKey: String?,
    onGroupingSelect: (WorkGrouping) -> Unit,
    onToggleGroup: (String) -> Unit,
) {
    // Sums every work regardless of grouping; zero when the log is empty.
    val total = profile.works.sumOf { it.earned }
    // Works without an order name share one fallback group, and orders with equal names merge.
    // Groups with equal earnings keep first-seen order because the sort is stable.
    val groups = profile.works
        .groupBy { w -> when (grouping) { WorkGrouping.Model -> w.orderName ?: "Nomsiz buyurtma"; WorkGrouping.Day -> w.date } }
        .toList().sortedByDescending { (_, l) -> l.sumOf { it.earned } }

    LazyColumn(
        contentPadding = SectionPadding,
        verticalArrangement = Arrangement.spacedBy(Spacing.s3),
    ) {
        workSectionItems(groups, total, grouping, onGroupingSelect, expandedKey, onToggleGroup)
    }
}

// Lazy list content of the work section: a total card with the sum in so'm, a row of grouping
// choices, one row per bucket, and an empty state when there are no buckets.
private fun LazyListScope.workSectionItems(
    shown: List<Pair<String, List<WorkLog>>>,
    total: Double,
    grouping: WorkGrouping,
    onGroupingChange: (WorkGrouping) -> Unit,
    expandedKey: String?,
    onToggleGroup: (String) -> Unit,
) {
    item(key = "total") {
        AppCard {
            Text("Oylik daromad", color = Palette.textMuted, style = AppType.caption)
            Spacer(Modifier.height(Spacing.s1))
            // Bottom alignment plus the bottom padding on the unit keeps the small "so'm" level
            // with the large figure.
            Row(verticalAlignment = Alignment.Bottom) {
                Text(formatSom(total), color = Palette.success600, style = AppType.kpiMobile)
                Spacer(Modifier.width(Spacing.s2))
                Text(
                    "so'm",
                    color = Palette.textMuted,
                    style = AppType.body,
                    modifier = Modifier.padding(bottom = Spacing.s1),
                )
            }
        }
    }
    item(key = "grouping") {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(Radius.full))
                .background(Palette.surfaceSunken)
                .padding(Spacing.s1),
        ) {
            // One equal-width segment per WorkGrouping entry, in declaration order, so adding an
            // entry adds a segment.
            WorkGrouping.entries.forEach { option ->
                val selected = option == grouping
                // Clipping comes before background and clickable so both the highlight and the
                // touch ripple stay inside the rounded shape.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(Radius.full))
                        .background(if (selected) Palette.success600 else Color.Transparent)
                        .clickable { onGroupingChange(option) }
                        .padding(vertical = Spacing.s2),
                    contentAlignment = Alignment.Center,
                ) {
                    // A single line keeps all segments the same height when a label is too long
                    // for its share of the width.
                    Text(
                        "${option.label} bo'yicha",
                        color = if (selected) Palette.textOnColor else Palette.textMuted,
                        style = AppType.button,
                        maxLines = 1,
                    )
                }
            }
        }
    }
    // Group keys are the item keys, so shown must not hold two entries with the same key; a lazy
    // list rejects duplicate keys.
    items(
        items = shown,
        key = { it.first },
    ) { (key, works) ->
        // Day grouping formats the key as a date; any other grouping shows the key unchanged.
        WorkGroupCard(
            if (grouping == WorkGrouping.Day) key.toDisplayDate() else key,
            works,
            expandedKey == key,
        ) { onToggleGroup(key) }
    }
    // The empty state follows the total and grouping items, so the user can still switch grouping
    // when nothing is shown.
    if (shown.isEmpty()) {
        item(key = "empty", content = ProfileSectionScreenComposableSingletons.workRecordsEmpty)
    }
}

// Clickable card with the group title, operation count, earned total and an
// expand chevron; lists each operation when expanded.
@Composable
private fun WorkGroupCard(
    title: String,
    works: List<WorkLog>,
    expanded: Boolean,
    onClick: () -> Unit,
) {
    // The chevron turns from 0 to 180 degrees over 200 ms, so it points up while the card is
    // expanded.
    val chevronAngle by animateFloatAsState(
        targetValue = if (expanded) ChevronExpandedDegrees else 0f,
        animationSpec = tween(200),
        label = "workGroupChevron",
    )
    // An empty list gives a zero total.
    val total = works.sumOf { it.earned }
    // Clipping comes before clickable so the press ripple stays inside the rounded corners.
    AppCard(
        modifier = Modifier
            .clip(RoundedCornerShape(Radius.xxl))
            .clickable(onClick = onClick),
        contentPadding = Spacing.s4,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The weighted column takes only the width left over, so the total and chevron keep
            // their full size and a long title is cut with an ellipsis.
            Column(modifier = Modifier.weight(1f)) {
                Text(title, style = AppType.label, color = Palette.textStrong, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(
                    "${works.size} ta operatsiya",
                    style = AppType.caption,
                    color = Palette.textMuted,
                )
            }
            Text(
                "${formatSom(total)} so'm",
                style = AppType.numeric,
                color = Palette.success600,
                maxLines = 1,
            )
            // The description names the action a tap performs, not the current state.
            Icon(
                imageVector = Lucide.ChevronDown,
                contentDescription = if (expanded) "Yopish" else "Ochish",
                modifier = Modifier
                    .padding(start = Spacing.s1)
                    .size(Sizing.iconMd)
                    .rotate(chevronAngle),
                tint = Palette.textMuted,
            )
        }
        if (expanded) {
            Spacer(Modifier.height(Spacing.s3))
            // Spacers go only between rows, never before the first one, so an empty list adds
            // nothing below the top spacer.
            works.forEachIndexed { index, work ->
                if (index > 0) Spacer(Modifier.height(Spacing.s2))
                WorkOperationRow(work)
            }
        }
    }
}

@Composable
private fun WorkOperationRow(log: WorkLog) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Radius.md))
            .background(Palette.surfaceSunken)
            .padding(Spacing.s3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1f gives the text column all width the single-line earnings pill leaves free.
        Column(modifier = Modifier.weight(1f)) {
            // A null or blank code shows a dash instead of an empty label.
            Text(
                log.code?.takeIf(String::isNotBlank) ?: "—",
                style = AppType.label,
                color = Palette.primary600,
            )
            Text(
                log.operationName.ifBlank { "Nomsiz operatsiya" },
                style = AppType.caption,
                color = Palette.textSecondary,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(Spacing.s1))
            Text(
                "${formatQuantity(log.quantity)} ta",
                style = AppType.caption,
                color = Palette.textMuted,
            )
        }
        Text(
            "${formatSom(log.earned)} so'm",
            style = AppType.caption,
            color = Palette.textOnColor,
            modifier = Modifier
                .clip(RoundedCornerShape(Radius.full))
                .background(Palette.success600)
                .padding(horizontal = Spacing.s3, vertical = Spacing.s1),
            maxLines = 1,
        )
    }
}

@Composable
private fun AttendanceSection(profile: Profile) {
    // Each day counts toward exactly one of present or absent, so the two always sum to the
    // attendance size; an empty list gives 0 and 0.
    val present = profile.attendance.count(AttendanceDay::isPresent)
    val absent = profile.attendance.count { !it.isPresent }
    // Null means no shot viewer is shown; remember keeps the chosen shot across recompositions.
    var shot by remember { mutableStateOf<AttendanceShot?>(null) }
    LazyColumn(
        contentPadding = SectionPadding,
        verticalArrangement = Arrangement.spacedBy(Spacing.s3),
    ) {
        attendanceSectionContent(
            profile = profile,
            present = present,
            absent = absent,
            onOpenShot = { shot = it },
        )
    }
    // The viewer's dismiss callback resets the state to null, which removes the viewer on the next
    // recomposition.
    shot?.let { current -> AttendanceShotViewer(current) { shot = null } }
}

// Lazy list content of the attendance section: the present/absent summary, one row per day
// (newest first), and an empty state when there are no records.
private fun LazyListScope.attendanceSectionContent(
    profile: Profile,
    present: Int,
    absent: Int,
    onOpenShot: (AttendanceShot) -> Unit,
) {
        item(key = "summary") {
            Row(
                horizontalArrangement = Arrangement.spacedBy(Spacing.s3),
                verticalAlignment = Alignment.Top,
            ) {
                // Equal weights split the row into two same-width halves.
                AttendanceStat(
                    value = present,
                    label = "Kun kelgan",
                    accent = Palette.success600,
                    background = Palette.success50,
                    modifier = Modifier.weight(1f),
                )
                AttendanceStat(
                    value = absent,
                    label = "Kun kelmagan",
                    accent = Palette.error600,
                    background = Palette.error50,
                    modifier = Modifier.weight(1f),
                )
            }
        }
        // Dates are the item keys, so each date may appear at most once; a repeated key makes
        // LazyColumn throw. Rows are listed newest first.
        items(profile.attendance.sortedByDescending { it.date }, key = { it.date }) { day ->
            AttendanceRow(day, onShotClick = onOpenShot)
        }
        // With no records the summary still shows, reading 0 and 0, above this message.
        if (profile.attendance.isEmpty()) {
            item(key = "empty", content = ProfileSectionScreenComposableSingletons.attendanceRecordsEmpty)
        }
}
