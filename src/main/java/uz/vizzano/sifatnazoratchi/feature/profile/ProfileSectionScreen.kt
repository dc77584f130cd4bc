package uz.vizzano.sifatnazoratchi.feature.profile

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import java.time.YearMonth
import uz.vizzano.sifatnazoratchi.feature.main.MainTabContentBottomPadding
import uz.vizzano.sifatnazoratchi.feature.terms.TermsContent
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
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
            label = section.label,
            month = if (section.hasDateFilter) state.month else null,
            onMonthSelect = onMonthSelect,
            onBack = onBack,
        )
        // Activity, second check and terms come before the null check, so they render even when no
        // profile is loaded, each with its own loading and error state.
        if (section == ProfileSection.Activity) {
            ActivitySection(
                activity = state.activity,
                settings = state.weight,
                loading = state.activityLoading,
                error = state.activityError,
                onOpenSettings = onWeightDialogOpen,
            )
        } else if (section == ProfileSection.SecondCheck) {
            SecondCheckSection(
                state = state.secondChecks,
                loading = state.secondChecksLoading,
                error = state.secondChecksError,
            )
        } else if (section == ProfileSection.Terms) {
            TermsContent(padding = SectionPadding)
        } else if (profile == null) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(text = "Ma'lumot yo'q", color = Palette.textMuted, style = AppType.body)
            }
        } else {
            when (section) {
                ProfileSection.Coefficient -> CoefficientSection(profile)
                ProfileSection.Settings -> SettingsSection(
                    profile = profile,
                    historyTab = state.historyTab,
                    onHistoryTabSelect = onHistoryTabSelect,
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
