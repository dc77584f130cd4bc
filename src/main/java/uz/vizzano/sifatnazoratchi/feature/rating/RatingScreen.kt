/*
 * Renders one day's quality-inspector rating from a RatingUiState. RatingScreen checks its flags
 * in a fixed order and shows a loading skeleton, a message with an action, or the content, below a
 * header whose date chip opens a date picker limited to past days. The content is a lazy list: a
 * podium for the top three comes first, then expandable row cards, each of which can open its
 * entry's works table. Date choice, row expansion, profile opening and retry all go out through
 * callbacks. The only local state is whether the picker dialog is open and each row chevron's
 * animated angle.
 */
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
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.BorderStroke
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import com.composables.icons.lucide.Calendar
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Trophy
import java.time.Instant
import java.time.ZoneId
import uz.vizzano.sifatnazoratchi.core.format.formatDate
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Sizing
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.DatePickerState
import uz.vizzano.sifatnazoratchi.feature.main.MainTabContentBottomPadding
import androidx.compose.ui.graphics.Brush
import androidx.compose.foundation.layout.Box
import androidx.compose.ui.text.style.TextAlign
import uz.vizzano.sifatnazoratchi.core.format.formatSom
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import com.composables.icons.lucide.ChevronDown
import com.composables.icons.lucide.User
import uz.vizzano.sifatnazoratchi.core.ui.components.AppAsyncImage
import uz.vizzano.sifatnazoratchi.core.ui.components.AppCard
import androidx.compose.ui.draw.rotate
import uz.vizzano.sifatnazoratchi.core.format.formatQuantity
import uz.vizzano.sifatnazoratchi.core.format.formatSomDecimal
import androidx.compose.material3.HorizontalDivider
import androidx.compose.ui.layout.ContentScale
import uz.vizzano.sifatnazoratchi.domain.rating.RatingWork
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import uz.vizzano.sifatnazoratchi.core.ui.components.ShimmerBox
import uz.vizzano.sifatnazoratchi.core.ui.components.SecondaryButton

/**
 * A podium avatar's placeholder icon is the avatar size divided by this value. For example, a 76dp
 * winner avatar gets a 38dp icon and a 60dp runner-up gets a 30dp icon.
 */
private const val AvatarIconDivisor = 2
/**
 * Rotation the row chevron animates to when a row is expanded; a collapsed row animates back to 0
 * degrees.
 */
private const val ChevronExpandedDegrees = 180f
/**
 * Number of row-shaped shimmer boxes drawn under the podium placeholder while loading.
 */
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
        RatingHeader(date = state.date, onDateSelect = onDateSelect)
        // The branches are tested in order, so loading hides any stale error or entries, and an
        // error wins over an empty list. Both message states call the same onRetry; only the
        // button label differs.
        when {
            state.isLoading -> RatingSkeleton()
            state.error != null -> RatingMessage(state.error, "Qayta urinish", onRetry)
            // This emptiness check looks only at entries, not at the podium or rest lists that
            // RatingContent actually draws.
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
    // The picker passes each day as its UTC-midnight millis. The cutoff is the UTC midnight that
    // starts tomorrow, where tomorrow comes from the device's default-zone date. With today as day
    // D, D's millis fall below the cutoff and are selectable, while D+1's millis equal it and are
    // not. The cutoff is recomputed on every call.
    override fun isSelectableDate(utcTimeMillis: Long): Boolean =
        utcTimeMillis < LocalDate.now()
            .plusDays(1)
            .atStartOfDay(ZoneOffset.UTC)
            .toInstant()
            .toEpochMilli()
}

/**
 * Podium avatar sizes: the winner's is larger, and second and third share the runner-up size.
 */
private val WinnerAvatarSize = 76.dp
private val RunnerUpAvatarSize = 60.dp
/**
 * Heights of the colored podium columns by place; the differing heights form the steps.
 */
private val FirstColumnHeight = 64.dp
private val SecondColumnHeight = 44.dp
private val ThirdColumnHeight = 32.dp
/**
 * Height of the area each column stands in. It must be at least as tall as every column so each
 * column can rest on the area's bottom edge, which holds because first place is the tallest.
 */
private val TallestColumnHeight = FirstColumnHeight

private val PodiumAvatarPlaceholder = Color(0xFF3B2A7A)
private val GoldAccent = Color(0xFFF5A524)
private val SilverAccent = Color(0xFFB8BECC)
private val BronzeAccent = Color(0xFFE2622C)

/**
 * Width of the podium avatar ring. The avatar image is inset by the same amount so it does not
 * cover the ring.
 */
private val PodiumRingWidth = 3.dp

private val RowAvatarSize = 40.dp

// Rating header with its date chip; the chip opens the date picker dialog.
@Composable
private fun RatingHeader(
    date: LocalDate,
    onDateSelect: (LocalDate) -> Unit,
) {
    // Dialog visibility lives only in this composable and starts closed whenever the header enters
    // composition.
    var isPicking by remember { mutableStateOf(false) }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = Spacing.s5, top = Spacing.s4, end = Spacing.s5, bottom = Spacing.s3),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Lucide.Trophy,
            contentDescription = null,
            modifier = Modifier.size(Sizing.iconLg),
            tint = Palette.warning600,
        )

        Spacer(Modifier.width(Spacing.s2))

        // Weight 1 gives the title only the width left after the icon, the spacers and the date
        // chip, so a long title ellipsizes instead of squeezing the chip.
        Text(
            text = "Sifat nazoratchilari reytingi",
            style = AppType.h3Mobile,
            color = Palette.textStrong,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f),
        )

        Spacer(Modifier.width(Spacing.s2))

        // The whole date pill is clickable and only sets isPicking. Its text is the LocalDate's
        // ISO string passed through formatDate.
        Row(
            modifier = Modifier
                .height(Sizing.controlMdTouch)
                .clip(RoundedCornerShape(Radius.pill))
                .background(Palette.surfaceCard)
                .border(BorderStroke(Sizing.borderWidth, Palette.borderDefault), RoundedCornerShape(Radius.pill))
                .clickable { isPicking = true }
                .padding(horizontal = Spacing.s3),
            horizontalArrangement = Arrangement.spacedBy(Spacing.s2),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = Lucide.Calendar,
                contentDescription = null,
                modifier = Modifier.size(Sizing.iconSm),
                tint = Palette.textMuted,
            )
            Text(
                text = formatDate(date.toString()),
                style = AppType.label,
                color = Palette.textPrimary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }

    // The dialog is in composition only while picking, so its picker state is created afresh from
    // the current date each time it opens.
    if (isPicking) {
        // Confirm clears isPicking before calling onDateSelect, so choosing a date also closes the
        // dialog.
        RatingDatePicker(
            date = date,
            onDismiss = { isPicking = false },
            onConfirm = { picked ->
                isPicking = false
                onDateSelect(picked)
            },
        )
    }
}

/**
 * Native Material 3 {@link DatePickerDialog}, restricted to past + today
 * (see {@link PastAndTodayOnly}). The picker works in UTC epoch millis, so
 * the selection is converted back to a {@link LocalDate} in the same zone.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun RatingDatePicker(
    date: LocalDate,
    onDismiss: () -> Unit,
    onConfirm: (LocalDate) -> Unit,
) {
    // The initial selection is the date's UTC midnight, which matches what PastAndTodayOnly and
    // the confirm conversion expect. Confirming without a change therefore returns the same date.
    val state = rememberDatePickerState(
        initialSelectedDateMillis = date.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli(),
        selectableDates = PastAndTodayOnly,
    )

    DatePickerDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = {
                    state.selectedDateMillis?.let { millis ->
                        val picked = Instant.ofEpochMilli(millis).atZone(ZoneId.of("UTC")).toLocalDate()
                        // If selectedDateMillis is null, the let is skipped and the elvis branch
                        // dismisses instead, so confirm never reports a date that was not chosen.
                        onConfirm(picked)
                    } ?: onDismiss()
                },
                content = ComposableSingletonsRatingScreen.confirmButtonText,
            )
        },
        dismissButton = {
            TextButton(
                onClick = onDismiss,
                content = ComposableSingletonsRatingScreen.dismissButtonText,
            )
        },
    ) {
        DatePicker(
            state = state,
            title = ComposableSingletonsRatingScreen.datePickerTitle,
        )
    }
}

@Composable
private fun RatingDatePickerButton(onClick: () -> Unit) {
    // Cancel-style text button drawn in the muted text color.
    TextButton(onClick = onClick) { Text("Bekor", color = Palette.textMuted) }
}

/**
 * Date picker body with its own title and headline. The headline shows the selected day through
 * formatDate, or a no-selection message while selectedDateMillis is null, and it recomposes as the
 * selection changes.
 */
@Composable
internal fun ColumnScope.RatingDatePickerContent(state: DatePickerState) {
    DatePicker(
        state = state,
        title = {
            Text(
                text = "Sanani belgilang",
                modifier = Modifier.padding(top = Spacing.s4, start = Spacing.s5, end = Spacing.s5),
                color = Palette.textMuted,
            )
        },
        headline = {
            // The picked day is read as a UTC calendar date.
            val selectedDate = state.selectedDateMillis?.let { millis ->
                Instant.ofEpochMilli(millis)
                    .atZone(ZoneId.of("UTC"))
                    .toLocalDate()
                    .toString()
            }
            Text(
                text = selectedDate?.let { formatDate(it) } ?: "Sana tanlanmagan",
                modifier = Modifier.padding(start = Spacing.s6, end = Spacing.s6, bottom = Spacing.s3),
                color = Palette.textStrong,
                style = AppType.h2Mobile,
            )
        },
    )
}

@Composable
private fun RatingContent(
    state: RatingUiState,
    currentEmployeeId: Int?,
    onToggleExpand: (Int) -> Unit,
    onProfileOpen: (RatingEntry) -> Unit,
) {
    // A single lazy list holds both the podium and the rows. Its bottom padding comes from
    // MainTabContentBottomPadding rather than the spacing scale.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(
            start = Spacing.s5,
            top = Spacing.s2,
            end = Spacing.s5,
            bottom = MainTabContentBottomPadding,
        ),
        verticalArrangement = Arrangement.spacedBy(Spacing.s2),
    ) {
        // When the podium list is empty, the podium item is skipped and the list starts directly
        // with the rows.
        if (state.podium.isNotEmpty()) {
            // This string key cannot collide with the integer employee ids used as row keys.
            item(key = "podium") {
                PodiumCard(state.podium, currentEmployeeId, onProfileOpen = onProfileOpen)
            }
        }
        // Row keys are employee ids, so each id must be unique within rest, because the lazy list
        // rejects duplicate keys. Only the row whose id equals expandedEmployeeId is open, so at
        // most one row is expanded at a time.
        items(state.rest, key = { it.employeeId }) { entry ->
            RatingRowCard(
                entry = entry,
                isCurrentUser = currentEmployeeId != null && entry.employeeId == currentEmployeeId,
                expanded = state.expandedEmployeeId == entry.employeeId,
                onToggle = { onToggleExpand(entry.employeeId) },
                onOpenProfile = { onProfileOpen(entry) },
            )
        }
    }
}

private val PodiumBackgroundTop = Color(0xFF2E1B69)
private val PodiumBackgroundBottom = Color(0xFF1E1246)

// Podium for the top three ratings: second place on the left, first in the middle, third on the right.
@Composable
private fun PodiumCard(entries: List<RatingEntry>, currentEmployeeId: Int?, onProfileOpen: (RatingEntry) -> Unit) {
    // getOrNull turns missing places into null, so a podium with one or two entries still renders
    // and leaves the other slots empty.
    val first = entries.getOrNull(0)
    val second = entries.getOrNull(1)
    val third = entries.getOrNull(2)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Radius.xxl))
            .background(Brush.verticalGradient(listOf(PodiumBackgroundTop, PodiumBackgroundBottom)))
            .padding(top = Spacing.s5, bottom = Spacing.s0),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            "TOP 3",
            color = Palette.warning200,
            style = AppType.overline,
        )
        Spacer(Modifier.height(Spacing.s5))
        // Slots are laid out second, first, third with equal weights, which puts the winner in the
        // middle. Top alignment, together with each slot's fixed-height head block, keeps the
        // column bases level.
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = Spacing.s3),
            horizontalArrangement = Arrangement.spacedBy(Spacing.s2),
            verticalAlignment = Alignment.Top,
        ) {
            PodiumSlot(second, 2, currentEmployeeId, onProfileOpen, Modifier.weight(1f))
            PodiumSlot(first, 1, currentEmployeeId, onProfileOpen, Modifier.weight(1f))
            PodiumSlot(third, 3, currentEmployeeId, onProfileOpen, Modifier.weight(1f))
        }
    }
}

/** `rgba(0,0,0,0.4)` — kolonka ustidagi joy raqamining rangi. */
private val PodiumPlaceNumber = Color(0x66000000)

/** Avatar + ism + daromad bloki uchun ajratilgan balandlik. */
private val PodiumHeadHeight = 150.dp

/**
 * Caption style made semi-bold for the names on the podium.
 */
private val PodiumNameStyle = AppType.caption.copy(fontWeight = FontWeight.SemiBold)

/**
 * Pyedestalning bitta o'rni: avatar + ism + daromad tepada, ketma-ket raqamlangan
 * rangli kolonka tagda.
 */
@Composable
private fun PodiumSlot(
    entry: RatingEntry?,
    place: Int,
    currentEmployeeId: Int?,
    onProfileOpen: (RatingEntry) -> Unit,
    modifier: Modifier = Modifier,
) {
    if (entry == null) {
        // Joy'ning o'z ulushini shu yerda egallab, boshqalarini siljitmasin.
        Spacer(modifier)
        return
    }
    // The place selects the accent color, the avatar size and the column height for this slot.
    val style = podiumStyle(place)
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Avatar + ism + daromad balandligi turli bo'lsa-da, kolonkalar bir chiziqda
        // tursin: ularni qat'iy balandlikdagi blokning pastki chetiga tirab
        // qo'yamiz — shunday qilib hammasi kolonka tepasiga "o'tiradi".
        Column(
            modifier = Modifier.height(PodiumHeadHeight),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // A null current id matches no entry, so no podium avatar is then marked.
            val currentEmployee = currentEmployeeId != null && entry.employeeId == currentEmployeeId
            PodiumAvatar(
                entry = entry,
                size = style.avatarSize,
                ringColor = style.accent,
                isCurrentUser = currentEmployee,
                onClick = { onProfileOpen(entry) },
            )
            Spacer(Modifier.height(Spacing.s2))
            Text(
                text = shortName(entry.name),
                color = Palette.textOnColor,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = PodiumNameStyle,
            )
            Text(
                text = formatSom(entry.totalEarned),
                color = style.accent,
                textAlign = TextAlign.Center,
                maxLines = 1,
                style = AppType.caption,
            )
        }
        Spacer(Modifier.height(Spacing.s2))
        // Kolonka maydoni birinchi joy kolonkasi balandligida; shu joyning
        // kolonkasi uning pastki-markaziga tiraladi.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(TallestColumnHeight),
            contentAlignment = Alignment.BottomCenter,
        ) {
            // Column heights differ inside the 64dp area. First place fills it, second at 44dp
            // leaves 20dp empty above, and third at 32dp leaves 32dp. This gives the stepped look
            // while all bases line up. Only the top corners are rounded.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(style.columnHeight)
                    .clip(RoundedCornerShape(topStart = Radius.sm, topEnd = Radius.sm, bottomEnd = 0.dp, bottomStart = 0.dp))
                    .background(style.accent),
                contentAlignment = Alignment.TopCenter,
            ) {
                // The place number is printed near the top of the column in a translucent dark
                // color over the accent.
                Text(
                    text = place.toString(),
                    color = PodiumPlaceNumber,
                    style = AppType.h2Mobile,
                    modifier = Modifier.padding(top = Spacing.s2),
                )
            }
        }
    }
}

@Composable
private fun PodiumAvatar(
    entry: RatingEntry,
    size: Dp,
    ringColor: Color,
    isCurrentUser: Boolean,
    onClick: () -> Unit,
) {
    // The modifiers run clip, then background, then border: the placeholder fills the circle and
    // the ring is drawn over its edge. The whole circle opens the profile.
    Box(
        modifier = Modifier
            .size(size)
            .clip(RoundedCornerShape(Radius.full))
            .background(PodiumAvatarPlaceholder)
            .border(BorderStroke(PodiumRingWidth, ringColor), RoundedCornerShape(Radius.full))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        val url = entry.avatarUrl
        if (url != null) {
            // The image is inset by the ring width and clipped round again, so the ring stays
            // visible around it.
            AppAsyncImage(
                model = url,
                contentDescription = entry.name,
                modifier = Modifier
                    .fillMaxSize()
                    .padding(PodiumRingWidth)
                    .clip(RoundedCornerShape(Radius.full)),
            )
        } else {
            // Without an avatar URL, a user icon half the avatar's size is shown on the
            // placeholder color.
            Icon(
                imageVector = Lucide.User,
                contentDescription = null,
                modifier = Modifier.size(size / AvatarIconDivisor),
                tint = Palette.neutral400,
            )
        }
        if (isCurrentUser) {
            // For the current employee, a "Siz" badge sits at the avatar's bottom center. It is
            // declared after the image, so it draws on top of it.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .clip(RoundedCornerShape(Radius.full))
                    .background(Palette.primary600)
                    .padding(horizontal = Spacing.s2),
                contentAlignment = Alignment.TopStart,
            ) {
                Text("Siz", style = AppType.overline, color = Palette.textOnColor)
            }
        }
    }
}

/**
 * Place 3, and any value other than 1 or 2, gets the bronze style.
 */
private fun podiumStyle(place: Int): PodiumStyle = when (place) {
    1 -> PodiumStyle(GoldAccent, WinnerAvatarSize, FirstColumnHeight)
    2 -> PodiumStyle(SilverAccent, RunnerUpAvatarSize, SecondColumnHeight)
    else -> PodiumStyle(BronzeAccent, RunnerUpAvatarSize, ThirdColumnHeight)
}

private val RankColumnWidth = 24.dp

@Composable
internal fun RatingRowCard(
    entry: RatingEntry,
    isCurrentUser: Boolean,
    expanded: Boolean,
    onToggle: () -> Unit,
    onOpenProfile: () -> Unit,
) {
    // The chevron angle animates over 180ms between 0 and ChevronExpandedDegrees whenever expanded
    // changes.
    val chevronRotation by animateFloatAsState(
        targetValue = if (expanded) ChevronExpandedDegrees else 0f,
        animationSpec = tween(180),
        label = "rating-row-chevron",
    )

    // The whole card toggles expansion. The current user's row gets a tinted background and
    // border.
    AppCard(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onToggle),
        background = if (isCurrentUser) Palette.primary50 else Palette.surfaceCard,
        borderColor = if (isCurrentUser) Palette.primary300 else Palette.borderDefault,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The rank shown comes from the entry, not the list position, so rows below the podium
            // start at 4.
            Text(
                text = entry.rank.toString(),
                color = Palette.textMuted,
                style = AppType.numeric,
                textAlign = TextAlign.Center,
                modifier = Modifier.width(RankColumnWidth),
            )
            // The avatar has its own click handler, so a tap on it opens the profile and does not
            // toggle the row.
            RowAvatar(entry = entry, onClick = onOpenProfile)
            Spacer(Modifier.width(Spacing.s3))
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = shortName(entry.name),
                    style = AppType.label,
                    color = Palette.textStrong,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.height(Spacing.s1))
                // The second line shows quantity and minutes. Minutes go through formatSomDecimal,
                // the same formatter the works table uses for its SEK column.
                Text(
                    text = "${formatQuantity(entry.totalQuantity)} dona · " +
                        "${formatSomDecimal(entry.totalMinutes)} daq",
                    style = AppType.caption,
                    color = Palette.textMuted,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Spacer(Modifier.width(Spacing.s2))
            Text(
                text = formatSom(entry.totalEarned),
                style = AppType.numeric,
                color = Palette.textStrong,
                maxLines = 1,
            )
            // The content description names what a tap will do: close when the row is open, show
            // the works when it is closed.
            Icon(
                imageVector = Lucide.ChevronDown,
                contentDescription = if (expanded) "Yopish" else "Ishlarni ko'rish",
                tint = Palette.textMuted,
                modifier = Modifier
                    .padding(start = Spacing.s1)
                    .size(Sizing.iconMd)
                    .rotate(chevronRotation),
            )
        }
        // The works table appears below the summary row only while the row is expanded. On entry
        // it fades in over 140ms while expanding over 200ms; on exit it fades and shrinks over
        // 140ms.
        AnimatedVisibility(
            visible = expanded,
            enter = fadeIn(tween(140)) + expandVertically(tween(200)),
            exit = fadeOut(tween(140)) + shrinkVertically(tween(140)),
        ) {
            Column {
                Spacer(Modifier.height(Spacing.s3))
                WorksTable(works = entry.works, group = entry.group)
            }
        }
    }
}

// "First Last ..." becomes "First L."; a single word is kept as is.
private fun shortName(full: String): String {
    // Blank input, including the empty string, is returned unchanged before any splitting.
    if (full.isBlank()) return full
    // Trimming first stops leading or trailing whitespace from producing empty parts, and any run
    // of whitespace splits. For example, "  Aaa   Bbb Ccc " gives [Aaa, Bbb, Ccc] and returns "Aaa
    // B."; words after the second are dropped.
    val parts = full.trim().split(Regex("\\s+"))
    if (parts.size == 1) return parts[0]
    val firstName = parts[0]
    // Only the first character of the second word is used, upper-cased.
    val lastInitial = parts[1].firstOrNull()?.uppercaseChar()
    return if (lastInitial != null) "$firstName $lastInitial." else firstName
}

@Composable
private fun RowAvatar(entry: RatingEntry, onClick: () -> Unit) {
    Box(
        Modifier.size(RowAvatarSize).clip(RoundedCornerShape(Radius.full)).background(Palette.surfaceSunken).clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        val url = entry.avatarUrl
        // The row image is cropped to fill the circle. Without a URL, a user icon in the disabled
        // text color is shown.
        if (url != null) AppAsyncImage(url, entry.name, Modifier.fillMaxSize(), ContentScale.Crop) else Icon(
            Lucide.User,
            null,
            Modifier.size(Sizing.iconMd),
            tint = Palette.textDisabled,
        )
    }
}

// Ishlar jadvali ustunlari: ISH NOMI | SONI | SEK | SUMMA
@Composable
private fun WorksTable(works: List<RatingWork>, group: String?) {
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Radius.lg))
            .background(Palette.surfaceCard)
            .border(BorderStroke(Sizing.borderWidth, Palette.borderSubtle), RoundedCornerShape(Radius.lg)),
    ) {
        WorksTableHeader()
        // Each work row is preceded by a divider, so the first divider separates the rows from the
        // header. An empty works list shows the header alone.
        works.forEach {
            HorizontalDivider(color = Palette.borderSubtle)
            WorksTableRow(it)
        }
        group?.takeIf { it.isNotBlank() }?.let {
            // The group footer appears only for a non-null, non-blank group, after all the works,
            // on one ellipsized line.
            HorizontalDivider(color = Palette.borderSubtle)
            Text(
                it,
                Modifier.padding(horizontal = Spacing.s3, vertical = Spacing.s2),
                style = AppType.caption, color = Palette.textMuted,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

@Composable
private fun WorksTableHeader() {
    Row(
        Modifier
            .fillMaxWidth()
            .background(Palette.surfaceSunken)
            .padding(horizontal = Spacing.s3, vertical = Spacing.s2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Header widths match WorksTableRow's fixed column widths, so each heading sits above its
        // values. The name column takes the remaining width.
        Text("ISH NOMI", Modifier.weight(1f), style = AppType.overline, color = Palette.textMuted)
        Text("SONI", Modifier.width(QuantityColumnWidth), style = AppType.overline, color = Palette.textMuted,
            textAlign = TextAlign.Center)
        Text("SEK", Modifier.width(SecondColumnWidth), style = AppType.overline, color = Palette.textMuted,
            textAlign = TextAlign.End)
        Text("SUMMA", Modifier.width(AmountColumnWidth), style = AppType.overline, color = Palette.textMuted,
            textAlign = TextAlign.End)
    }
}

/**
 * Fixed widths shared by WorksTableHeader and WorksTableRow; changing a value here moves both the
 * heading and its values.
 */
private val QuantityColumnWidth = 56.dp
private val SecondColumnWidth = 40.dp
private val AmountColumnWidth = 76.dp
/**
 * Shimmer placeholder heights for the podium and for each row while loading.
 */
private val PodiumSkeletonHeight = 260.dp
private val RowSkeletonHeight = 76.dp

@Composable
private fun WorksTableRow(work: RatingWork) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Spacing.s3, vertical = Spacing.s3),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A blank code is treated as absent, so no empty colored prefix or stray space is added.
        val code = work.code?.takeIf { it.isNotBlank() }
        val operation = work.operation
        Text(
            text = buildAnnotatedString {
                // The code is drawn in the primary color and followed by a space before the
                // operation name.
                code?.let { withStyle(SpanStyle(color = Palette.primary600)) { append(it) }
                    append(" ") }
                // A blank operation shows a fallback label instead of leaving the cell empty.
                append(operation.ifBlank { "Nomsiz operatsiya" })
            },
            modifier = Modifier.weight(1f),
            color = Palette.textPrimary,
            style = AppType.bodySmall,
        )
        Box(
            modifier = Modifier.width(QuantityColumnWidth),
            contentAlignment = Alignment.Center,
        ) {
            // The quantity is drawn as a pill centered in its fixed-width column.
            Text(
                text = formatQuantity(work.quantity),
                modifier = Modifier
                    .clip(RoundedCornerShape(Radius.pill))
                    .background(Palette.primary50)
                    .padding(horizontal = Spacing.s2, vertical = Spacing.s1),
                color = Palette.primary700,
                textAlign = TextAlign.Center,
                maxLines = 1,
                style = AppType.caption,
            )
        }
        // The SEK value is formatted with formatSomDecimal and end-aligned under its header.
        Text(
            text = formatSomDecimal(work.second),
            modifier = Modifier.width(SecondColumnWidth),
            color = Palette.textSecondary,
            textAlign = TextAlign.End,
            maxLines = 1,
            style = AppType.caption,
        )
        // The amount cell stacks the formatted earnings above a currency label, both end-aligned.
        Column(
            modifier = Modifier.width(AmountColumnWidth),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.End,
        ) {
            Text(
                text = formatSom(work.earned),
                color = Palette.textStrong,
                textAlign = TextAlign.End,
                maxLines = 1,
                style = AppType.numeric,
            )
            Text(
                text = "so'm",
                color = Palette.textMuted,
                textAlign = TextAlign.End,
                maxLines = 1,
                style = AppType.caption,
            )
        }
    }
}

@Composable
private fun RatingSkeleton() {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = Spacing.s5),
        verticalArrangement = Arrangement.spacedBy(Spacing.s2),
        horizontalAlignment = Alignment.Start,
    ) {
        // One podium-height block, then SkeletonRowCount row blocks, spaced like the real list.
        ShimmerBox(Modifier.fillMaxWidth(), PodiumSkeletonHeight, Radius.xxl)
        repeat(SkeletonRowCount) { ShimmerBox(Modifier.fillMaxWidth(), RowSkeletonHeight, Radius.xxl) }
    }
}

// Centered message with an action button, filling the available space.
@Composable
private fun RatingMessage(text: String, actionLabel: String, onAction: () -> Unit) {
    // spacedBy with CenterVertically both separates the text from the button and centers the pair
    // in the remaining height.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(Spacing.s6),
        verticalArrangement = Arrangement.spacedBy(Spacing.s4, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text,
            color = Palette.textMuted,
            style = AppType.body,
            textAlign = TextAlign.Center,
        )
        SecondaryButton(actionLabel, onAction)
    }
}
