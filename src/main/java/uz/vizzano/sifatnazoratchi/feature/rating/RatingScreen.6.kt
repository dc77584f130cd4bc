package uz.vizzano.sifatnazoratchi.feature.rating

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.composables.icons.lucide.ChevronDown
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.User
import uz.vizzano.sifatnazoratchi.core.ui.components.AppAsyncImage
import uz.vizzano.sifatnazoratchi.core.ui.components.AppCard
import uz.vizzano.sifatnazoratchi.domain.rating.RatingEntry
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

@Composable
private fun PodiumAvatar(
    entry: RatingEntry,
    size: Dp,
    ringColor: Color,
    isCurrentUser: Boolean,
    onClick: () -> Unit,
) {
    // Clip comes before background, border and clickable, so the fill, the ring and the press
    // ripple all stay inside the circle.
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
            // The image is inset by the ring width so it sits inside the border instead of
            // covering it.
            AppAsyncImage(
                url = url,
                contentDescription = entry.name,
                modifier = Modifier
                    .fillMaxSize()
                    .padding(PodiumRingWidth)
                    .clip(RoundedCornerShape(Radius.full)),
            )
        } else {
            // The fallback icon is half the avatar size, for example 38.dp inside the 76.dp winner
            // avatar.
            Icon(
                imageVector = Lucide.User,
                contentDescription = null,
                modifier = Modifier.size(size / 2),
                tint = Palette.neutral400,
            )
        }
        // Declared after the image, so the badge is drawn on top of it, pinned to the bottom edge.
        if (isCurrentUser) {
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

private val WinnerAvatarSize = 76.dp
private val RunnerUpAvatarSize = 60.dp
private val FirstColumnHeight = 64.dp
private val SecondColumnHeight = 44.dp
private val ThirdColumnHeight = 32.dp
private val PodiumRingWidth = 3.dp
private val PodiumAvatarPlaceholder = Color(0xFF3B2A7A)

private val GoldAccent = Color(0xFFF5A524)
private val SilverAccent = Color(0xFFB8BECC)
private val BronzeAccent = Color(0xFFE2622C)

/**
 * Every place other than 1 and 2 falls into the bronze branch, including 0, negative places and
 * anything from 4 upward.
 */
private fun podiumStyle(place: Int): PodiumStyle = when (place) {
    1 -> PodiumStyle(GoldAccent, WinnerAvatarSize, FirstColumnHeight)
    2 -> PodiumStyle(SilverAccent, RunnerUpAvatarSize, SecondColumnHeight)
    else -> PodiumStyle(BronzeAccent, RunnerUpAvatarSize, ThirdColumnHeight)
}

@Composable
private fun RatingRowCard(
    entry: RatingEntry,
    isCurrentUser: Boolean,
    expanded: Boolean,
    onClick: () -> Unit,
    onAvatarClick: () -> Unit,
) {
    // Rotates the chevron from 0 to 180 degrees over 200 ms, so it points up while the card is
    // open.
    val chevronRotation by animateFloatAsState(
        targetValue = if (expanded) 180f else 0f,
        animationSpec = tween(durationMillis = 200),
        label = "ratingChevron",
    )
    AppCard(
        modifier = Modifier
            .clip(RoundedCornerShape(Radius.xxl))
            .clickable(onClick = onClick),
        bg = if (isCurrentUser) Palette.primary50 else Palette.surfaceCard,
        borderColor = if (isCurrentUser) Palette.primary300 else Palette.borderDefault,
        padding = Spacing.s4,
    ) {
        // first row: rank, tappable avatar, name + role, chevron.
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The rank colour reuses the podium accent, so rows ranked 4 and below are tinted
            // bronze like third place.
            Text(
                text = "${entry.place}.",
                style = AppType.title,
                color = podiumStyle(entry.place).ring,
            )
            Spacer(Modifier.width(Spacing.s3))
            val url = entry.avatarUrl
            if (url != null) {
                // The avatar has its own click handler, so a tap on it goes to onAvatarClick and
                // does not toggle the card.
                AppAsyncImage(
                    url = url,
                    contentDescription = entry.name,
                    modifier = Modifier
                        .size(44.dp)
                        .clip(RoundedCornerShape(Radius.full))
                        .clickable(onClick = onAvatarClick),
                )
            } else {
                Icon(
                    imageVector = Lucide.User,
                    contentDescription = null,
                    modifier = Modifier
                        .size(44.dp)
                        .clickable(onClick = onAvatarClick),
                    tint = Palette.neutral400,
                )
            }
            Spacer(Modifier.width(Spacing.s3))
            // Weight 1 lets the name column take the remaining width and keeps the chevron at the
            // end of the row.
            Column(Modifier.weight(1f)) {
                Text(
                    text = entry.name,
                    fontWeight = FontWeight.SemiBold,
                    style = AppType.bodyLg,
                )
                Text(text = entry.role.uzbekLabel, style = AppType.small, color = Palette.textMuted)
            }
            Icon(
                imageVector = Lucide.ChevronDown,
                contentDescription = if (expanded) "Yig'ish" else "Yoyish",
                modifier = Modifier
                    .padding(start = Spacing.s2)
                    .size(18.dp)
                    .graphicsLayer { rotationZ = chevronRotation },
                tint = Palette.textMuted,
            )
        }
        // Opening takes 200 ms and closing takes 160 ms, so the card collapses slightly faster
        // than it expands.
        AnimatedVisibility(
            visible = expanded,
            enter = expandVertically(animationSpec = tween(200)) + fadeIn(animationSpec = tween(200)),
            exit = shrinkVertically(animationSpec = tween(160)) + fadeOut(animationSpec = tween(160)),
        ) {
            Column(Modifier.fillMaxWidth()) {
                Spacer(Modifier.height(Spacing.s3))
                MetricGrid(
                    items = buildList {
                        add("Topshiriq" to entry.totalTasks.toString())
                        // When avgScore is null, the average cell is left out rather than shown
                        // empty.
                        entry.avgScore?.let { add("O'rtacha" to "$it") }
                        add("Fikrlar" to entry.totalComments.toString())
                        add("Like" to entry.likeComments.toString())
                        add("Dislike" to entry.dislikeComments.toString())
                        // The admin cell appears only when isAdminPoint is true. Otherwise it is
                        // left out.
                        if (entry.isAdminPoint) add("Admin" to "Ha")
                        add("Penalty" to entry.penalty.toString())
                        add("Reyting" to entry.ratingPoint.toString())
                    },
                )
            }
        }
    }
}
