/*
 * Renders a group chat's member roster as a fullscreen panel that slides in from the right and
 * shows one of three bodies: a shimmer skeleton, an empty message, or a lazy list of member rows.
 * The caller owns all of the state: visibility, members, loading flag, total count and search
 * query. This UI only reports back through onDismiss, onQueryChange and onMemberClick. Filtering
 * is not done here, so members is shown exactly as passed in, while count drives the header
 * subtitle and whether the search field appears.
 */
package uz.vizzano.sifatnazoratchi.feature.chat

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.composables.icons.lucide.ArrowLeft
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Search
import com.composables.icons.lucide.User
import com.composables.icons.lucide.Users

import uz.vizzano.sifatnazoratchi.core.format.formatPersonName
import uz.vizzano.sifatnazoratchi.core.ui.components.AppAsyncImage
import uz.vizzano.sifatnazoratchi.core.ui.components.AppTextField
import uz.vizzano.sifatnazoratchi.core.ui.components.ShimmerBox
import uz.vizzano.sifatnazoratchi.domain.chat.GroupMember
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Sizing
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

/**
 * A group chat's member roster, shown as a fullscreen panel that slides in horizontally over the thread.
 * [groupName] titles the header; a search field narrows the roster; row taps go to [onMemberClick].
 */
@Composable
fun GroupMembersScreen(
    open: Boolean,
    members: List<GroupMember>,
    isLoading: Boolean,
    count: Int,
    query: String,
    groupName: String?,
    onDismiss: () -> Unit,
    onQueryChange: (String) -> Unit,
    onMemberClick: (GroupMember) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The offset lambda returns the full width, so the panel enters from, and leaves toward, one
    // panel width to the right over 200 ms instead of sliding from a partial offset.
    AnimatedVisibility(
        visible = open,
        modifier = modifier,
        enter = slideInHorizontally(tween(200)) { it },
        exit = slideOutHorizontally(tween(200)) { it },
    ) {
        // The content is composed only while the panel is visible or animating, so the back
        // handler and the list exist only during that time.
        GroupMembersContent(members, isLoading, count, query, groupName, onDismiss, onQueryChange, onMemberClick)
    }
}

@Composable
private fun GroupMembersContent(
    members: List<GroupMember>,
    isLoading: Boolean,
    count: Int,
    query: String,
    groupName: String?,
    onDismiss: () -> Unit,
    onQueryChange: (String) -> Unit,
    onMemberClick: (GroupMember) -> Unit,
) {
    // System back calls the same onDismiss as the arrow button, so both exits go through the
    // caller's state.
    BackHandler(onBack = onDismiss)
    Column(
        Modifier
            .fillMaxSize()
            .background(Palette.surfaceApp)
            .statusBarsPadding(),
    ) {
        // The subtitle count is hidden while loading and when the count is zero or negative; for
        // example, count 0 or isLoading true passes null and no "a'zo" line is drawn.
        MembersTopBar(groupName, count.takeIf { !isLoading && it > 0 }, onDismiss)
        // The field appears for a large roster (count above SearchVisibleFrom, so 9 or more) or
        // whenever a query is active, so a non-blank filter stays editable even if the count is
        // small. With count 8 and query "", the field is hidden; with count 8 and query "a", it
        // shows.
        if (query.isNotBlank() || count > SearchVisibleFrom) {
            AppTextField(
                value = query,
                onValueChange = onQueryChange,
                placeholder = "Ism yoki lavozim",
                leadingIcon = Lucide.Search,
                modifier = Modifier.padding(horizontal = Spacing.s4, vertical = Spacing.s2),
            )
        }
        when {
            // Loading is checked before emptiness, so an empty list still held during a load shows
            // the skeleton, not the empty message.
            isLoading -> MembersSkeleton()
            // With a non-blank query, an empty list means no match rather than no members, and the
            // message changes to match.
            members.isEmpty() -> MembersEmpty(isSearch = query.isNotBlank())
            else -> LazyColumn(
                modifier = Modifier.navigationBarsPadding(),
                contentPadding = PaddingValues(bottom = Spacing.s6),
            ) {
                // Rows are keyed by userId, so each userId must be unique within members, because
                // LazyColumn rejects duplicate keys.
                items(members, key = { it.userId }) { member ->
                    MemberRow(member = member, onClick = { onMemberClick(member) })
                }
            }
        }
    }
}

@Composable
private fun MembersTopBar(groupName: String?, count: Int?, onBack: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .background(Palette.surfaceCard)
            .padding(horizontal = Spacing.s3, vertical = Spacing.s2),
        horizontalArrangement = Arrangement.spacedBy(Spacing.s2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The clip comes before clickable so the press ripple is drawn inside the circle.
        Box(
            Modifier
                .size(Sizing.controlMdTouch)
                .clip(CircleShape)
                .clickable(onClick = onBack),
            contentAlignment = Alignment.Center,
        ) {
            Icon(Lucide.ArrowLeft, "Orqaga", Modifier.size(Sizing.iconMd), Palette.textStrong)
        }
        Column(Modifier.weight(1f)) {
            // A null or blank group name falls back to the generic "A'zolar" title.
            Text(
                groupName?.takeIf { it.isNotBlank() } ?: "A'zolar",
                color = Palette.textStrong,
                style = AppType.h3Mobile,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            if (count != null) {
                Text("$count a'zo", color = Palette.textMuted, style = AppType.caption)
            }
        }
    }
}

@Composable
private fun MemberRow(member: GroupMember, onClick: (() -> Unit)?) {
    // When onClick is null, the row gets no clickable modifier and no ripple; the list above
    // passes a lambda for every row.
    Row(
        Modifier
            .fillMaxWidth()
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = Spacing.s4, vertical = Spacing.s3),
        horizontalArrangement = Arrangement.spacedBy(Spacing.s3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        MemberAvatar(member)
        Column(Modifier.weight(1f)) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(Spacing.s2),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // With fill = false, the name takes only the width it needs but can shrink and
                // ellipsize, so the badges after it stay on screen.
                Text(
                    formatPersonName(member.name),
                    color = Palette.textStrong,
                    style = AppType.body,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f, fill = false),
                )
                // The badges are independent checks, so a member who is both me and the creator
                // shows "Siz" followed by "Admin".
                if (member.isMe) MemberBadge("Siz")
                if (member.isCreator) MemberBadge("Admin")
            }
            // Group takes precedence over department, and only non-null parts are joined. For
            // example, position "Usta", group null and department "Tikuv" give "Usta · Tikuv". If
            // position and the chosen group or department are both null, the string is empty and
            // no subtitle is drawn.
            val sub = listOfNotNull(member.position, member.group ?: member.department)
                .joinToString(SubtitleSeparator).takeIf { it.isNotBlank() }
            if (sub != null) {
                Text(
                    sub,
                    color = Palette.textMuted,
                    style = AppType.caption,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

@Composable
private fun MemberBadge(text: String) {
    Text(
        text,
        modifier = Modifier
            .clip(RoundedCornerShape(Radius.pill))
            .background(Palette.primary100)
            .padding(horizontal = Spacing.s2, vertical = Spacing.s1),
        color = Palette.primary600,
        style = AppType.overline,
    )
}

@Composable
private fun MemberAvatar(member: GroupMember) {
    // The sunken background shows behind the placeholder icon and while the image is loading.
    Box(
        Modifier
            .size(AvatarSize)
            .clip(CircleShape)
            .background(Palette.surfaceSunken),
        contentAlignment = Alignment.Center,
    ) {
        // A local copy of avatarUrl lets the null check smart-cast it for the image call.
        val avatar = member.avatarUrl
        if (avatar != null) {
            // Crop scaling fills the 44 dp circle without letterboxing; the image is decorative,
            // so it has no content description.
            AppAsyncImage(avatar, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        } else {
            Icon(Lucide.User, null, Modifier.size(Sizing.iconMd), Palette.textMuted)
        }
    }
}

@Composable
private fun MembersSkeleton() {
    // The skeleton copies MemberRow's layout (a circular avatar, a wide name bar and a shorter
    // subtitle bar), so the swap to real rows does not shift the content much.
    Column(Modifier.padding(horizontal = Spacing.s4, vertical = Spacing.s3)) {
        repeat(SkeletonRows) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = Spacing.s3),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                ShimmerBox(Modifier.size(AvatarSize).clip(CircleShape))
                Spacer(Modifier.width(Spacing.s3))
                Column(Modifier.weight(1f)) {
                    ShimmerBox(Modifier.fillMaxWidth(SkeletonNameWidth).height(SkeletonNameHeight))
                    Spacer(Modifier.height(Spacing.s2))
                    ShimmerBox(Modifier.fillMaxWidth(SkeletonSubWidth).height(SkeletonSubHeight))
                }
            }
        }
    }
}

@Composable
private fun MembersEmpty(isSearch: Boolean) {
    // The icon and message are centered together both ways, with fixed spacing between them.
    Column(
        Modifier
            .fillMaxSize()
            .padding(Spacing.s6),
        verticalArrangement = Arrangement.spacedBy(Spacing.s3, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(
            if (isSearch) Lucide.Search else Lucide.Users,
            null,
            Modifier.size(Sizing.iconXl),
            Palette.textMuted,
        )
        Text(
            if (isSearch) "Hech kim topilmadi" else "A'zolar ro'yxati hozircha mavjud emas",
            color = Palette.textMuted,
            style = AppType.body,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * This is the fixed number of placeholder rows, whatever count the caller reports.
 */
private const val SkeletonRows = 6
/**
 * This is compared with a strict greater-than, so the search field appears from 9 members, not 8.
 */
private const val SearchVisibleFrom = 8
/**
 * This is placed between position and group or department in the row subtitle.
 */
private const val SubtitleSeparator = " · "
/**
 * These fractions of the text column width set the lengths of the shimmer name and subtitle bars.
 */
private const val SkeletonNameWidth = 0.6f
private const val SkeletonSubWidth = 0.35f
/**
 * Both MemberAvatar and the skeleton use this size, so the placeholders line up with the real
 * avatars.
 */
private val AvatarSize = 44.dp
private val SkeletonNameHeight = 14.dp
private val SkeletonSubHeight = 11.dp
