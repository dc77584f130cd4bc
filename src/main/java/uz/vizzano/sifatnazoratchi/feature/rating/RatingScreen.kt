package uz.vizzano.sifatnazoratchi.feature.rating

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.SelectableDates
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import java.time.ZoneOffset
import uz.vizzano.sifatnazoratchi.domain.rating.RatingEntry
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette

private const val AvatarIconDivisor = 2
private const val ChevronExpandedDegrees = 180f
private const val SkeletonRowCount = 5

/**
 * The Rating screen: a date header above either a loading skeleton, an error or empty-day
 * message with a retry action, or the ranked rating content.
 */
@Composable
fun RatingScreen(
    state: RatingUiState,
    currentEmployeeId: Int?,
    onDateSelect: (LocalDate) -> Unit,
    onToggleExpand: (employeeId: Int) -> Unit,
    onProfileOpen: (RatingEntry) -> Unit,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(Palette.surfaceApp)
            .statusBarsPadding(),
    ) {
        // The header stays outside the state branches, so the date can still be changed while
        // loading or after an error.
        RatingHeader(date = state.date, onDateSelect = onDateSelect)
        // Loading is checked first so stale error or entries never show during a reload; error
        // comes before the empty check so a failed load is not reported as a day without work.
        when {
            state.isLoading -> RatingSkeleton()
            state.error != null -> RatingMessage(state.error, "Qayta urinish", onRetry)
            state.entries.isEmpty() ->
                RatingMessage("Bu kunda qayd etilgan ish yo'q", "Yangilash", onRetry)
            else -> RatingContent(state, currentEmployeeId, onToggleExpand, onProfileOpen)
        }
    }
}

/**
 * Date picker constraint that allows only today and earlier dates.
 */
private val PastAndTodayOnly = object : SelectableDates {
    // The picker passes each day as its UTC midnight; today's date is taken in the device zone and
    // then converted to UTC midnight of the next day. Today's midnight falls below that bound,
    // while tomorrow's equals it and is rejected by the strict comparison.
    override fun isSelectableDate(utcTimeMillis: Long): Boolean =
        utcTimeMillis < LocalDate.now()
            .plusDays(1)
            .atStartOfDay(ZoneOffset.UTC)
            .toInstant()
            .toEpochMilli()
}

private val WinnerAvatarSize = 76.dp
private val RunnerUpAvatarSize = 60.dp
private val FirstColumnHeight = 64.dp
private val SecondColumnHeight = 44.dp
private val ThirdColumnHeight = 32.dp
/**
 * The first-place column is the tallest of the three (64 > 44 > 32 dp).
 */
private val TallestColumnHeight = FirstColumnHeight

private val PodiumBackgroundTop = Color(0xFF2E1B69)
private val PodiumBackgroundBottom = Color(0xFF1E1246)
private val PodiumAvatarPlaceholder = Color(0xFF3B2A7A)
private val PodiumPlaceNumber = Color(0x66000000)
private val GoldAccent = Color(0xFFF5A524)
private val SilverAccent = Color(0xFFB8BECC)
private val BronzeAccent = Color(0xFFE2622C)

private val PodiumHeadHeight = 150.dp
private val PodiumNameStyle = AppType.caption.copy(fontWeight = FontWeight.SemiBold)
private val PodiumRingWidth = 3.dp

private val RowAvatarSize = 40.dp

private val RankColumnWidth = 24.dp
private val QuantityColumnWidth = 56.dp
private val SecondColumnWidth = 40.dp
private val AmountColumnWidth = 76.dp

private val PodiumSkeletonHeight = 260.dp
private val RowSkeletonHeight = 76.dp
