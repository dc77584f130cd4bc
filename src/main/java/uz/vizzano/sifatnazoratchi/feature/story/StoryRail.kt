/*
 * Draws the story avatars as one component driven by a single progress value. At zero or below it
 * draws an overlapping stack of at most three avatars. Above zero it draws a horizontal lazy row
 * of tiles whose sizes, ring widths, spacing, names and add badge are interpolated from a remapped
 * progress. StoryRail picks the mode and remaps progress, then hands off to CollapsedStack or
 * ExpandedRail, which build tiles from StoryAvatar, NameSlot and UploadingOverlay. The reportWidth
 * modifier lets a tile claim less width than it draws, so at low progress the row's tiles overlap
 * much like the stack.
 */
package uz.vizzano.sifatnazoratchi.feature.story

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.layout
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.lerp

import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Plus
import com.composables.icons.lucide.User

import uz.vizzano.sifatnazoratchi.core.format.formatPersonName
import uz.vizzano.sifatnazoratchi.core.ui.components.AppAsyncImage
import uz.vizzano.sifatnazoratchi.domain.story.StoryGroup
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Sizing
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

/** Progress at which the expanded row starts to open (out of 1). */
const val StoryRailLandingAt = 0.3f

/**
 * Collapsed sizes are the stack's sizes; expanded sizes are what a row tile reaches at a row
 * progress of 1.
 */
private val CollapsedAvatarSize = 32.dp
private val ExpandedAvatarSize = 62.dp
private val CollapsedRingWidth = 1.5.dp
private val ExpandedRingWidth = 2.dp
private val RingGap = 2.dp
private val AddBadgeSize = 22.dp
private val AddBadgeIcon = 13.dp
private val AddBadgeBorder = 2.dp
/**
 * Each stacked avatar is shifted right by this step, which is 12dp less than CollapsedAvatarSize,
 * so neighbours overlap by 12dp.
 */
private val StackStep = 20.dp
private const val StackLimit = 3
/**
 * The stacked avatar is shrunk by twice this width, so its surface-colored border still fits
 * inside the 32dp frame.
 */
private val StackGapWidth = 2.dp

/** Width added per tile for the name slot at full expansion. */
private val NameExtraWidth = 12.dp
private val NameSlotHeight = 20.dp

/**
 * Story avatars that morph between a collapsed stack and an expanded row.
 *
 * At a [progress] of 0 or less the groups are shown as a stack of up to
 * [StackLimit] avatars, own story first and unseen ones ahead. Above that the
 * row is shown, with its own progress starting at [StoryRailLandingAt].
 */
@Composable
fun StoryRail(
    groups: List<StoryGroup>,
    progress: Float,
    onGroupClick: (StoryGroup) -> Unit,
    onAddClick: () -> Unit,
    modifier: Modifier = Modifier,
    isUploading: Boolean = false,
    loadingEmployeeId: Int? = null,
) {
    // Only zero or below is the collapsed mode; any positive progress, however small, switches to
    // the row.
    if (progress <= 0f) {
        // The own group goes first, then the rest; sortedWith is stable, so unseen groups move
        // ahead without otherwise changing order. Example: mine seen, A unseen, B seen gives A,
        // mine, B.
        val ordered = (listOfNotNull(groups.firstOrNull { it.isMine }) + groups.filterNot { it.isMine })
            .sortedWith(compareByDescending { it.hasUnseen })
        // An empty list draws nothing at all, not even an add tile.
        if (ordered.isEmpty()) return
        // The whole stack is one click target that opens the first ordered group, the leftmost
        // avatar.
        CollapsedStack(
            groups = ordered,
            onClick = { onGroupClick(ordered.first()) },
            modifier = modifier.padding(start = Spacing.s4),
        )
        return
    }
    // Maps progress 0.3..1 onto 0..1, so the row keeps its most compact look until progress passes
    // StoryRailLandingAt. Example: 0.65 gives (0.65 - 0.3) / 0.7 = 0.5, and anything up to 0.3
    // gives 0.
    val rowProgress = ((progress - StoryRailLandingAt) / (1f - StoryRailLandingAt)).coerceIn(0f, 1f)
    // The row receives the groups in their given order; only the collapsed stack reorders by
    // unseen state.
    ExpandedRail(
        groups = groups,
        progress = rowProgress,
        onGroupClick = onGroupClick,
        onAddClick = onAddClick,
        isUploading = isUploading,
        loadingEmployeeId = loadingEmployeeId,
        modifier = modifier,
    )
}

/** The collapsed stack's own height. */
val collapsedStackHeight: Dp get() = CollapsedAvatarSize

/** The collapsed stack's own width for [groupCount] tiles. */
fun collapsedStackWidth(groupCount: Int): Dp {
    // A zero or negative count gives no width, which matches StoryRail drawing nothing for an
    // empty list.
    if (groupCount <= 0) return 0.dp
    val shown = minOf(groupCount, StackLimit)
    // This is the same formula as the Spacer in CollapsedStack. Example: 5 groups show 3, so 32 +
    // 20 × 2 = 72dp.
    return CollapsedAvatarSize + StackStep * (shown - 1)
}

/**
 * Up to three group avatars stacked by an even offset, each with a
 * background-colored border so the overlapping edges stay apart.
 */
@Composable
private fun CollapsedStack(
    groups: List<StoryGroup>,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Later avatars are composed after earlier ones, so each is drawn over the right edge of the
    // one before it.
    val shown = groups.take(StackLimit)
    Box(
        modifier = modifier.clip(CircleShape).clickable(onClick = onClick),
        contentAlignment = Alignment.TopStart,
    ) {
        shown.forEachIndexed { index, group ->
            // The border lies outside the ring (the avatar is inset by its width), so it keeps the
            // overlapping edges apart without covering the unseen ring.
            StoryAvatar(
                group = group,
                size = CollapsedAvatarSize - StackGapWidth * 2,
                ringWidth = CollapsedRingWidth,
                modifier = Modifier
                    .offset(x = StackStep * index)
                    .border(BorderStroke(StackGapWidth, Palette.surfaceApp), CircleShape)
                    .padding(StackGapWidth),
            )
        }
        // The layout's own frame: offsets do not size a Box.
        Spacer(
            Modifier
                .width(StackStep * (shown.size - 1) + CollapsedAvatarSize)
                .height(CollapsedAvatarSize),
        )
    }
}

/**
 * Lays out a leading own-story or add tile, then every other group in list order. At progress 0
 * the gap and the vertical padding are zero, so only the tiles' reported widths space them.
 */
@Composable
private fun ExpandedRail(
    groups: List<StoryGroup>,
    progress: Float,
    onGroupClick: (StoryGroup) -> Unit,
    onAddClick: () -> Unit,
    isUploading: Boolean,
    loadingEmployeeId: Int?,
    modifier: Modifier = Modifier,
) {
    // Only the first group flagged as mine is used. The others list drops every mine-flagged
    // group, so any further ones are not shown.
    val mine = groups.firstOrNull { it.isMine }
    LazyRow(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(lerp(0.dp, Spacing.s2, progress)),
        contentPadding = PaddingValues(
            horizontal = Spacing.s4,
            vertical = lerp(0.dp, Spacing.s1, progress),
        ),
    ) {
        // The first entry is the own story, or an add tile when there is none.
        if (mine == null) {
            // Fixed string keys keep the leading tile apart from the integer employee keys of the
            // other tiles.
            item(key = "add") {
                AddStoryTile(progress, isUploading, onAddClick)
            }
        } else {
            item(key = "mine") {
                // Only the own tile gets onAddClick, which is what lets StoryTile show the add
                // badge. It shows the spinner during a rail-wide upload or when its own group is
                // loading.
                StoryTile(
                    group = mine,
                    progress = progress,
                    onClick = { onGroupClick(mine) },
                    onAddClick = onAddClick,
                    isUploading = isUploading || loadingEmployeeId == mine.employeeId,
                )
            }
        }
        val others = groups.filterNot { it.isMine }
        // employeeId is the lazy-list key, so it must be unique among the other groups.
        items(others, key = { it.employeeId }) { group ->
            StoryTile(
                group = group,
                progress = progress,
                onClick = { onGroupClick(group) },
                isUploading = loadingEmployeeId == group.employeeId,
            )
        }
    }
}

/**
 * squeezeToStack comes before width, so the tile is drawn at its full width while reporting a
 * narrower one to the row.
 */
@Composable
internal fun StoryTile(
    group: StoryGroup,
    progress: Float,
    onClick: () -> Unit,
    onAddClick: (() -> Unit)? = null,
    isUploading: Boolean = false,
) {
    // Example: progress 0.5 gives a 47dp avatar and a 47 + 12 × 0.5 = 53dp tile. squeezeToStack
    // reports lerp(20, 74, 0.5) = 47dp, so the next tile overlaps this one by 6dp.
    val size = lerp(CollapsedAvatarSize, ExpandedAvatarSize, progress)
    Column(
        modifier = Modifier
            .squeezeToStack(progress)
            .width(size + NameExtraWidth * progress),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(contentAlignment = Alignment.BottomEnd) {
            // The gap border thins from 2dp to 0 so a compact row keeps the stack's separated
            // edges. Clip and clickable follow the border, so the tap area is the circle.
            StoryAvatar(
                group = group,
                size = size,
                ringWidth = lerp(CollapsedRingWidth, ExpandedRingWidth, progress),
                modifier = Modifier
                    .size(size)
                    .border(
                        BorderStroke(lerp(StackGapWidth, 0.dp, progress), Palette.surfaceApp),
                        CircleShape,
                    )
                    .clip(CircleShape)
                    .clickable(onClick = onClick),
            )
            if (isUploading) {
                // The scrim covers only the avatar circle, not the badge or the name.
                UploadingOverlay(size)
            }
            // The badge appears only past row progress 0.5 and is hidden while uploading, so
            // adding is not offered during an upload.
            if (onAddClick != null && !isUploading && progress > AddBadgeVisibleFrom) {
                Box(
                    modifier = Modifier
                        .size(AddBadgeSize)
                        .clip(CircleShape)
                        .background(Palette.primary600)
                        .border(BorderStroke(AddBadgeBorder, Palette.surfaceApp), CircleShape)
                        .clickable(onClick = onAddClick),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = Lucide.Plus,
                        contentDescription = "Story qo'shish",
                        modifier = Modifier.size(AddBadgeIcon),
                        tint = Palette.textOnColor,
                    )
                }
            }
        }
        // The own group is labelled "Siz", as in AddStoryTile; other names go through
        // formatPersonName.
        NameSlot(if (group.isMine) "Siz" else formatPersonName(group.name), progress)
    }
}

private const val AddBadgeVisibleFrom = 0.5f

/**
 * The name under a tile: its height and opacity grow from [NameFadeStart]
 * to full expansion.
 */
@Composable
private fun NameSlot(name: String, progress: Float) {
    // Example: progress 0.775 gives visibility 0.5, a 10dp slot and a text alpha of 0.25. Squaring
    // makes the text fade in later than the slot grows.
    val visibility = ((progress - NameFadeStart) / (1f - NameFadeStart)).coerceIn(0f, 1f)
    // Clipping with bottom alignment reveals the line from its lower edge while the slot is
    // shorter than the text.
    Box(
        modifier = Modifier.height(NameSlotHeight * visibility).clipToBounds(),
        contentAlignment = Alignment.BottomCenter,
    ) {
        Text(
            text = name,
            modifier = Modifier.alpha(visibility * visibility),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = AppType.overline,
            color = Palette.textMuted,
            textAlign = TextAlign.Center,
        )
    }
}

/** Progress at which the name slot starts to open. */
private const val NameFadeStart = 0.55f

@Composable
private fun AddStoryTile(
    progress: Float,
    isUploading: Boolean,
    onClick: () -> Unit,
) {
    // Unlike StoryTile, this tile fades with alpha and reports (size + 12dp) × progress, which is
    // 0 at progress 0, so it takes no room in the most compact row. Example: at 0.5 it reports (47
    // + 12) × 0.5 = 29.5dp of a 53dp drawn width.
    val size = lerp(CollapsedAvatarSize, ExpandedAvatarSize, progress)
    // The reported width shrinks to nothing as the rail collapses.
    Column(
        modifier = Modifier
            .alpha(progress)
            .reportWidth((size + NameExtraWidth) * progress)
            .width(size + NameExtraWidth * progress),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Clicks are disabled while uploading, and the plus icon is swapped for a spinner.
        Box(
            modifier = Modifier
                .size(size)
                .clip(CircleShape)
                .clickable(enabled = !isUploading, onClick = onClick)
                .background(Palette.primary50)
                .border(BorderStroke(ExpandedRingWidth, Palette.primary200), CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            if (isUploading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(Sizing.iconMd),
                    color = Palette.primary600,
                    strokeWidth = UploadStrokeWidth,
                )
            } else {
                Icon(
                    imageVector = Lucide.Plus,
                    contentDescription = "Story qo'shish",
                    modifier = Modifier.size(Sizing.iconMd),
                    tint = Palette.primary600,
                )
            }
        }
        NameSlot("Siz", progress)
    }
}

/** Reports [width], capped at the measured width, to the enclosing layout. */
private fun Modifier.reportWidth(width: Dp): Modifier =
    layout { measurable, constraints ->
        val placeable = measurable.measure(constraints)
        // Negative widths clamp to 0 and widths above the measured one clamp to it. The child is
        // still placed at full size at the origin, so anything beyond the reported width draws
        // past the reported edge.
        layout(width.roundToPx().coerceIn(0, placeable.width), placeable.height) {
            placeable.place(0, 0)
        }
    }

/**
 * Reports a width that goes from one stack step when collapsed to a full
 * tile when expanded.
 */
private fun Modifier.squeezeToStack(progress: Float): Modifier =
    reportWidth(lerp(StackStep, ExpandedAvatarSize + NameExtraWidth, progress))

/**
 * The ring is drawn at the full size and the image is inset by the gap plus the ring width.
 * Example: 62dp with a 2dp ring gives a 62 - 2 × (2 + 2) = 54dp image, and a stacked 28dp avatar
 * with a 1.5dp ring gives 21dp.
 */
@Composable
private fun StoryAvatar(
    group: StoryGroup,
    size: Dp,
    ringWidth: Dp,
    modifier: Modifier = Modifier,
) {
    // Groups with unseen stories get the strong ring colour; fully seen groups get the light one.
    val ringColor = if (group.hasUnseen) Palette.primary600 else Palette.primary200
    Box(
        modifier = modifier
            .size(size)
            .border(BorderStroke(ringWidth, ringColor), CircleShape)
            .padding(RingGap + ringWidth),
        contentAlignment = Alignment.Center,
    ) {
        Box(
            modifier = Modifier
                .size(size - (RingGap + ringWidth) * 2f)
                .clip(CircleShape)
                .background(Palette.surfaceSunken),
            contentAlignment = Alignment.Center,
        ) {
            val avatarUrl = group.avatarUrl
            if (avatarUrl != null) {
                AppAsyncImage(
                    model = avatarUrl,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            } else {
                // The fallback icon is half the outer size, not half the inset circle. Example:
                // 31dp inside the 54dp circle at full expansion.
                Icon(
                    imageVector = Lucide.User,
                    contentDescription = null,
                    modifier = Modifier.size(size * AvatarIconRatio),
                    tint = Palette.textMuted,
                )
            }
        }
    }
}

private const val AvatarIconRatio = 0.5f

/**
 * A circular scrim the size of the avatar, with a spinner at 45% of that size. Example: about
 * 27.9dp for a 62dp avatar.
 */
@Composable
private fun UploadingOverlay(size: Dp) {
    Box(
        modifier = Modifier
            .size(size)
            .clip(CircleShape)
            .background(UploadScrim),
        contentAlignment = Alignment.Center,
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(size * UploadIndicatorRatio),
            color = Palette.textOnColor,
            strokeWidth = UploadStrokeWidth,
        )
    }
}

/**
 * UploadScrim is the overlay's fill; the stroke width is shared by both spinners in this file.
 */
private val UploadScrim = Color(0x99000000)
private val UploadStrokeWidth = 2.dp
private const val UploadIndicatorRatio = 0.45f
