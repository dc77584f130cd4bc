/*
 * Shows a modal bottom sheet listing who viewed a story. The body is one of four views: a shimmer
 * skeleton while loading, an error message, an empty-state text, or a scrollable list of viewer
 * rows. The caller owns all state, and the sheet only reads viewers, isLoading and error, then
 * reports dismissal through onDismiss. Each row shows an avatar or fallback icon, the formatted
 * name, an optional time from formatViewedAt and an optional reaction. The skeleton reuses the
 * row's avatar size, so the layout keeps its shape when data arrives.
 */
package uz.vizzano.sifatnazoratchi.feature.story

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.composables.icons.lucide.Eye
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.User
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import uz.vizzano.sifatnazoratchi.core.format.formatPersonName
import uz.vizzano.sifatnazoratchi.core.ui.components.AppAsyncImage
import uz.vizzano.sifatnazoratchi.core.ui.components.ShimmerBox
import uz.vizzano.sifatnazoratchi.domain.story.StoryViewer
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Sizing
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

/**
 * "Ko'rganlar" bottom sheet'i — stori ko'rganlar ro'yxati.
 *
 * @param viewers null bo'lsa sheet ko'rsatilmaydi; non-null bo'lganda
 *   `isLoading`/`error`/`empty`/list state'laridan biri tanlanadi.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StoryViewersSheet(
    viewers: List<StoryViewer>?,
    isLoading: Boolean,
    error: String? = null,
    onDismiss: () -> Unit,
) {
    // A null list means the sheet is closed. Returning here drops the ModalBottomSheet from
    // composition, so the caller hides it by passing null. An empty list still opens the sheet and
    // shows the empty-state text.
    if (viewers == null) return
    // skipPartiallyExpanded = true opens the sheet straight to full height instead of stopping at
    // a half-expanded state.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = Palette.surfaceCard,
    ) {
        // navigationBarsPadding keeps the last row and the empty or error text above the system
        // navigation bar.
        Column(modifier = Modifier.navigationBarsPadding()) {
            Row(
                modifier = Modifier
                    .padding(horizontal = Spacing.s4),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Spacing.s2),
            ) {
                Icon(
                    imageVector = Lucide.Eye,
                    contentDescription = null,
                    modifier = Modifier.size(Sizing.iconMd),
                    tint = Palette.textMuted,
                )
                // The count appears only when loading has finished and the list has entries. For
                // example, three viewers give "Ko'rganlar · 3", while a list held during loading
                // shows no number.
                Text(
                    text = if (!isLoading && viewers.isNotEmpty()) "Ko'rganlar · ${viewers.size}" else "Ko'rganlar",
                    style = AppType.h2Mobile,
                    color = Palette.textStrong,
                )
            }
            Spacer(Modifier.height(Spacing.s3))

            // Branch order sets priority: isLoading beats error, and error beats an empty list. A
            // failed load with an empty list therefore shows the error message, not "Hali hech kim
            // ko'rmagan".
            when {
                isLoading -> {
                    // Initial-load skeleton — ro'yxat shakli saqlanib turadi.
                    ViewersSkeleton()
                }
                error != null -> {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = Spacing.s4, vertical = Spacing.s6),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = error,
                            style = AppType.body,
                            color = Palette.errorTextOnWhite,
                        )
                    }
                }
                viewers.isEmpty() -> {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = Spacing.s4, vertical = Spacing.s6),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = "Hali hech kim ko'rmagan",
                            style = AppType.body,
                            color = Palette.textMuted,
                        )
                    }
                }
                else -> {
                    // heightIn caps the list at ListMaxHeight (420dp), so long lists scroll inside
                    // the sheet instead of stretching it.
                    LazyColumn(
                        modifier = Modifier.heightIn(max = ListMaxHeight),
                        contentPadding = PaddingValues(bottom = Spacing.s3),
                    ) {
                        // Each item is keyed by userId, falling back to the viewer's hashCode when
                        // userId is null.
                        items(viewers, key = { it.userId ?: it.hashCode() }) { viewer ->
                            ViewerRow(viewer)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Lays out one viewer in a row: a circular avatar, then a weighted column with the name and
 * optional time, then the optional reaction at the end.
 */
@Composable
private fun ViewerRow(viewer: StoryViewer) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Spacing.s4, vertical = Spacing.s2),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Spacing.s3),
    ) {
        // The circle clip and sunken background frame both the cropped image and the fallback
        // icon. ContentScale.Crop fills the circle without empty bands.
        Box(
            modifier = Modifier
                .size(AvatarSize)
                .clip(CircleShape)
                .background(Palette.surfaceSunken),
            contentAlignment = Alignment.Center,
        ) {
            val avatar = viewer.avatarUrl
            if (avatar != null) {
                AppAsyncImage(
                    model = avatar,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            } else {
                Icon(
                    imageVector = Lucide.User,
                    contentDescription = null,
                    modifier = Modifier.size(Sizing.iconMd),
                    tint = Palette.textMuted,
                )
            }
        }
        // weight(1f) gives the name column the leftover width. Long names then ellipsize on one
        // line instead of pushing the reaction off the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = formatPersonName(viewer.name),
                style = AppType.body,
                color = Palette.textPrimary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // When viewedAt is null the time line is left out entirely, leaving only the name.
            viewer.viewedAt?.let { viewedAt ->
                Text(
                    text = formatViewedAt(viewedAt),
                    style = AppType.caption,
                    color = Palette.textMuted,
                )
            }
        }
        // The reaction is plain text in the heading style, so the emoji renders at heading size.
        viewer.reaction?.let { emoji ->
            Text(
                text = emoji,
                style = AppType.h2Mobile,
            )
        }
    }
}

/**
 * Ko'rilgan-vaqtni sheet uchun odatiy ("12:45" bugun, "Kecha, 12:45" | "30.04, 12:45").
 */
private fun formatViewedAt(time: LocalDateTime): String {
    val timeStr = time.format(ClockFormatter)
    // "Today" comes from the system clock in the default time zone, so the labels change at local
    // midnight.
    val today = LocalDate.now()
    val viewDate = time.toLocalDate()
    return when {
        viewDate == today -> timeStr
        // A view from the previous calendar day at 09:05 gives "Kecha, 09:05". Anything older
        // gives day.month plus time, with no year in the pattern.
        viewDate == today.minusDays(1) -> "Kecha, $timeStr"
        else -> "${time.format(DateFormatter)}, $timeStr"
    }
}

// Formatterlar bir marta yaratilib, qayta ishlatiladi.
private val ClockFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm")
/**
 * DateTimeFormatter is immutable and thread-safe, so these shared top-level instances can be
 * reused on every call.
 */
private val DateFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("dd.MM")

/** Yuklanmoqda skeletidagi qatorlar soni. */
private const val SkeletonRows = 4
/**
 * ViewerRow and ViewersSkeleton share AvatarSize, so placeholder circles line up with real
 * avatars.
 */
private val AvatarSize = 44.dp
private val ListMaxHeight = 420.dp
private val SkeletonNameWidth = 160.dp
private val SkeletonTimeWidth = 80.dp

/**
 * Sheet ichidagi yuklanmoqda ko'rinishi — ro'yxat shaklini saqlaydigan
 * [SkeletonRows] qatorlik shimmer (avatar yumaloq + ikki chiziq).
 */
@Composable
private fun ViewersSkeleton() {
    Column(
        modifier = Modifier.padding(horizontal = Spacing.s4, vertical = Spacing.s2),
        verticalArrangement = Arrangement.spacedBy(Spacing.s3),
    ) {
        // The skeleton always draws SkeletonRows placeholder rows, however many viewers later
        // arrive.
        repeat(SkeletonRows) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Spacing.s3),
            ) {
                // A corner radius of half the size turns the 44dp box into a circle, matching the
                // CircleShape clip of loaded avatars.
                ShimmerBox(
                    modifier = Modifier.size(AvatarSize),
                    height = AvatarSize,
                    cornerRadius = AvatarSize / 2, // to'liq doira
                )
                Column(verticalArrangement = Arrangement.spacedBy(Spacing.s1)) {
                    // The name bar keeps ShimmerBox's default height. The time bar below is half
                    // as wide (80 versus 160dp) and set to 12dp to mimic the caption line.
                    ShimmerBox(modifier = Modifier.width(SkeletonNameWidth))
                    ShimmerBox(modifier = Modifier.width(SkeletonTimeWidth), height = 12.dp)
                }
            }
        }
    }
}
