package uz.vizzano.sifatnazoratchi.feature.chat

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Plus
import com.composables.icons.lucide.Search
import com.composables.icons.lucide.ShieldQuestion
import com.composables.icons.lucide.Users
import com.composables.icons.lucide.X
import java.util.Locale
import uz.vizzano.sifatnazoratchi.core.ui.components.AppAsyncImage
import uz.vizzano.sifatnazoratchi.core.ui.components.AppTextField
import uz.vizzano.sifatnazoratchi.core.ui.components.ErrorBanner
import uz.vizzano.sifatnazoratchi.core.ui.components.SecondaryButton
import uz.vizzano.sifatnazoratchi.core.ui.components.ShimmerBox
import uz.vizzano.sifatnazoratchi.domain.chat.ChatKind
import uz.vizzano.sifatnazoratchi.domain.chat.ChatSummary
import uz.vizzano.sifatnazoratchi.feature.main.MainTabContentBottomPadding
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Sizing
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

private val ChatAvatarSize = 48.dp
private val UnreadBadgeMinSize = 20.dp
private val FabSize = 56.dp
private const val ChatSkeletonCount = 6

/**
 * Chat ro'yxati: sarlavha va qidiruv, story qatori, bo'limlar (o'qilmaganlar soni bilan) va har
 * bo'lim uchun bitta sahifa. Pull-to-refresh chaqiruvchi tomonda.
 */
@Composable
fun ChatListScreen(
    state: ChatListUiState,
    isCeo: Boolean,
    onSearchChange: (String) -> Unit,
    onSearchToggle: () -> Unit,
    onTabSelect: (ChatSection) -> Unit,
    onOpenChat: (ChatSummary) -> Unit,
    onNewChat: () -> Unit,
    onNewComplaint: () -> Unit,
    onRetry: () -> Unit,
    storyRail: @Composable (Float) -> Unit,
    storyRailWidth: Dp,
    storyRailHeight: Dp,
    modifier: Modifier = Modifier,
) {
    val sections = ChatSection.entries
    val pagerState = rememberPagerState(initialPage = state.section.ordinal) { sections.size }
    // A tab tap moves the pager; a swipe reports the settled page back as the selected section.
    LaunchedEffect(state.section) {
        if (pagerState.currentPage != state.section.ordinal) pagerState.animateScrollToPage(state.section.ordinal)
    }
    LaunchedEffect(pagerState) {
        snapshotFlow { pagerState.settledPage }.collect(SectionSelectCollector(onTabSelect))
    }
    // One list state per section; the story rail is expanded only while the shown list is at its top.
    val listStates = sections.map { rememberLazyListState() }
    val activeList = listStates[pagerState.currentPage]
    val atTop by remember(activeList) {
        derivedStateOf { activeList.firstVisibleItemIndex == 0 && activeList.firstVisibleItemScrollOffset == 0 }
    }
    val railProgress by animateFloatAsState(if (atTop) 1f else 0f, label = "storyRail")

    Box(modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().statusBarsPadding()) {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = Spacing.s4, vertical = Spacing.s2),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Spacing.s2),
            ) {
                Text("Chatlar", style = AppType.h2Mobile, color = Palette.textStrong, modifier = Modifier.weight(1f))
                // A collapsed rail shows its avatar stack in the header instead.
                if (railProgress <= 0f) {
                    Box(Modifier.widthIn(min = storyRailWidth).height(storyRailHeight)) { storyRail(0f) }
                }
                Box(
                    Modifier.size(Sizing.controlMdTouch).clip(CircleShape).clickable(onClick = onSearchToggle),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        if (state.searchOpen) Lucide.X else Lucide.Search,
                        contentDescription = if (state.searchOpen) "Qidiruvni yopish" else "Qidirish",
                        tint = Palette.textStrong,
                        modifier = Modifier.size(Sizing.iconMd),
                    )
                }
            }
            if (state.searchOpen) {
                AppTextField(
                    value = state.query,
                    onValueChange = onSearchChange,
                    placeholder = "Suhbatni qidiring",
                    modifier = Modifier.padding(horizontal = Spacing.s4, vertical = Spacing.s2),
                )
            }
            if (railProgress > 0f) storyRail(railProgress)
            SectionTabs(state, onTabSelect)
            // A failed refresh keeps the loaded chats and shows the error above them.
            if (state.error != null && state.chats.isNotEmpty()) {
                ErrorBanner(state.error, Modifier.padding(horizontal = Spacing.s4, vertical = Spacing.s2))
            }
            HorizontalPager(state = pagerState, modifier = Modifier.weight(1f)) { page ->
                val section = sections[page]
                val chats = state.visibleIn(section)
                LazyColumn(
                    state = listStates[page],
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(bottom = MainTabContentBottomPadding + FabSize),
                ) {
                    when {
                        state.isLoading && state.chats.isEmpty() -> items(ChatSkeletonCount) { ChatRowSkeleton() }
                        state.error != null && state.chats.isEmpty() -> item {
                            ListMessage(state.error) { SecondaryButton("Qayta urinish", onRetry) }
                        }
                        chats.isEmpty() -> item {
                            ListMessage(if (state.query.isBlank()) "Suhbatlar yo'q" else "\"${state.query}\" bo'yicha hech narsa topilmadi")
                        }
                        else -> items(chats, key = { it.id }) { summary ->
                            ChatRow(summary = summary, onClick = { onOpenChat(summary) })
                        }
                    }
                }
            }
        }
        // Complaints are written to leadership, so a CEO gets no new-complaint button.
        val complaintTab = state.section == ChatSection.Complaint
        if (!complaintTab || !isCeo) {
            Box(
                Modifier
                    .align(Alignment.BottomEnd)
                    .padding(end = Spacing.s4, bottom = MainTabContentBottomPadding)
                    .size(FabSize)
                    .clip(CircleShape)
                    .background(Palette.primary600)
                    .clickable(onClick = if (complaintTab) onNewComplaint else onNewChat),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Lucide.Plus,
                    contentDescription = if (complaintTab) "Anonim murojaat" else "Yangi suhbat",
                    tint = Palette.textOnColor,
                    modifier = Modifier.size(Sizing.iconMd),
                )
            }
        }
    }
}

@Composable
private fun SectionTabs(state: ChatListUiState, onTabSelect: (ChatSection) -> Unit) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = Spacing.s4, vertical = Spacing.s2),
        horizontalArrangement = Arrangement.spacedBy(Spacing.s2),
    ) {
        ChatSection.entries.forEach { section ->
            val selected = section == state.section
            val unread = state.unreadCount(section)
            Row(
                Modifier
                    .clip(RoundedCornerShape(Radius.full))
                    .background(if (selected) Palette.primary600 else Palette.surfaceSunken)
                    .clickable { onTabSelect(section) }
                    .padding(horizontal = Spacing.s3, vertical = Spacing.s2),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Spacing.s1),
            ) {
                Text(
                    section.title,
                    style = AppType.label,
                    color = if (selected) Palette.textOnColor else Palette.textSecondary,
                )
                if (unread > 0) UnreadBadge(unread, onColor = selected)
            }
        }
    }
}

/** One chat in the list: avatar, name, last message, time and unread count. */
@Composable
fun ChatRow(summary: ChatSummary, onClick: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = Spacing.s4, vertical = Spacing.s3),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Spacing.s3),
    ) {
        Box(
            Modifier
                .size(ChatAvatarSize)
                .clip(CircleShape)
                .background(
                    when (summary.kind) {
                        ChatKind.Personal -> Palette.surfaceSunken
                        ChatKind.Group -> Palette.primary100
                        ChatKind.Complaint -> Palette.warning100
                    },
                ),
            contentAlignment = Alignment.Center,
        ) {
            when {
                summary.imageUrl != null -> AppAsyncImage(
                    model = summary.imageUrl,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
                summary.kind == ChatKind.Complaint ->
                    Icon(Lucide.ShieldQuestion, null, tint = Palette.warning600, modifier = Modifier.size(Sizing.iconMd))
                summary.kind == ChatKind.Group ->
                    Icon(Lucide.Users, null, tint = Palette.primary600, modifier = Modifier.size(Sizing.iconMd))
                else -> Text(
                    summary.displayName.take(1).uppercase(Locale.ROOT),
                    style = AppType.h3,
                    color = Palette.textSecondary,
                )
            }
        }
        Column(Modifier.weight(1f)) {
            Text(
                summary.displayName,
                style = AppType.body.copy(fontWeight = if (summary.hasUnread) FontWeight.SemiBold else FontWeight.Medium),
                color = Palette.textStrong,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            summary.lastMessage?.let {
                Text(
                    it,
                    style = AppType.bodySmall,
                    color = if (summary.hasUnread) Palette.textPrimary else Palette.textMuted,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(Spacing.s1)) {
            summary.timeLabel?.let { Text(it, style = AppType.caption, color = Palette.textMuted) }
            if (summary.newMessageCount > 0) UnreadBadge(summary.newMessageCount, onColor = false)
        }
    }
}

@Composable
private fun UnreadBadge(count: Int, onColor: Boolean) {
    Box(
        Modifier
            .widthIn(min = UnreadBadgeMinSize)
            .height(UnreadBadgeMinSize)
            .clip(RoundedCornerShape(Radius.full))
            .background(if (onColor) Palette.textOnColor else Palette.primary600)
            .padding(horizontal = Spacing.s1),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            if (count > 99) "99+" else count.toString(),
            style = AppType.caption,
            color = if (onColor) Palette.primary600 else Palette.textOnColor,
        )
    }
}

@Composable
private fun ChatRowSkeleton() {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = Spacing.s4, vertical = Spacing.s3),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Spacing.s3),
    ) {
        ShimmerBox(Modifier.size(ChatAvatarSize), ChatAvatarSize, ChatAvatarSize)
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(Spacing.s2)) {
            ShimmerBox(Modifier.fillMaxWidth(0.5f), 15.dp)
            ShimmerBox(Modifier.fillMaxWidth(0.8f), 12.dp)
        }
    }
}

@Composable
private fun ListMessage(text: String, action: @Composable () -> Unit = {}) {
    Column(
        Modifier.fillMaxWidth().padding(Spacing.s8),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(Spacing.s3),
    ) {
        Text(text, style = AppType.bodySmall, color = Palette.textMuted, textAlign = TextAlign.Center)
        action()
    }
}
