package uz.vizzano.sifatnazoratchi.feature.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import uz.vizzano.sifatnazoratchi.core.ui.components.SecondaryButton
import uz.vizzano.sifatnazoratchi.domain.chat.ChatKind
import uz.vizzano.sifatnazoratchi.domain.chat.ChatMessage
import uz.vizzano.sifatnazoratchi.domain.chat.ContactProfile
import uz.vizzano.sifatnazoratchi.domain.chat.GroupMember
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

private const val HighlightDurationMs = 1600L
private val LoadMoreThreshold = 2

private val HeaderAvatarSize = 38.dp
private val ReactionChipPadding = 3.dp
private val BubbleRadius = 18.dp
private val BubbleTailRadius = 6.dp
private val BubbleMaxWidth = 280.dp
private val ImageHeight = 200.dp
private val StoryThumbSize = 36.dp
private val ReplyBarWidth = 2.dp
private val ReplyBarHeight = 28.dp
private val SkeletonWidths = listOf(0.55f, 0.4f, 0.7f, 0.35f, 0.6f)
private val SkeletonBubbleHeight = 44.dp

@Composable
fun ChatDetailScreen(
    title: String,
    searchName: String,
    subtitle: String?,
    avatarUrl: String?,
    kind: ChatKind,
    state: ChatDetailUiState,
    onBack: () -> Unit,
    onDraftChange: (String) -> Unit,
    onSend: () -> Unit,
    onReplySelect: (ChatMessage) -> Unit,
    onRetrySend: (ChatMessage) -> Unit,
    onReplyCancel: () -> Unit,
    onLoadMore: () -> Unit,
    onRetry: () -> Unit,
    onMessageLongPress: (ChatMessage) -> Unit,
    onActionsDismiss: () -> Unit,
    onReact: (ChatMessage, String) -> Unit,
    onEditStart: (ChatMessage) -> Unit,
    onEditCancel: () -> Unit,
    onDelete: (ChatMessage) -> Unit,
    onForwardStart: (ChatMessage) -> Unit,
    onForwardConfirm: (Int?) -> Unit,
    onForwardDismiss: () -> Unit,
    onProfileOpen: (String) -> Unit,
    onMemberProfileOpen: (GroupMember) -> Unit,
    onProfileDismiss: () -> Unit,
    onProfileBlockToggle: (ContactProfile) -> Unit,
    onMembersOpen: () -> Unit,
    onMembersDismiss: () -> Unit,
    onMembersSearch: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    val clipboardManager = LocalClipboardManager.current
    val messages = state.messages
    // LazyColumn rejects duplicate keys, so messages are de-duplicated by id before use as item
    // keys; the first copy of each id is kept.
    val unique = remember(messages) { messages.distinctBy { it.id } }
    var highlightedId by remember { mutableStateOf<Int?>(null) }
    val lastId = unique.lastOrNull()?.id

    // Keyed on the newest id, not the list size, so prepending an older page keeps the last id
    // unchanged and does not jump to the bottom; only a new newest message does.
    LaunchedEffect(lastId) {
        if (unique.isNotEmpty()) listState.animateScrollToItem(unique.lastIndex)
    }

    // Keep the newest message visible while the keyboard is open.
    val imeBottom = WindowInsets.ime.getBottom(LocalDensity.current)
    // Jumps without animation because the inset changes on every frame while the keyboard opens; a
    // closed keyboard (0) never scrolls.
    LaunchedEffect(imeBottom) {
        if (imeBottom > 0 && unique.isNotEmpty()) listState.scrollToItem(unique.lastIndex)
    }

    // Id of the oldest loaded message while the list is scrolled near the top; triggers paging.
    val topVisibleId by remember(unique) {
        // Reads the scroll index on every frame but only yields a new value when the oldest id
        // changes or the list leaves the threshold zone, so paging is not requested per frame.
        derivedStateOf {
            // Indices 0 to LoadMoreThreshold count; with the loading row shown at index 0 every
            // message sits one index lower.
            if (listState.firstVisibleItemIndex <= LoadMoreThreshold) unique.firstOrNull()?.id else null
        }
    }
    // Fires once per distinct oldest id: after an older page arrives, the new first id triggers
    // another load only if the list is still near the top.
    LaunchedEffect(topVisibleId) {
        if (topVisibleId != null) onLoadMore()
    }

    val typingLabel = state.typingLabel
    // Complaint chats have no info target, so the header gets null.
    val onInfoClick: (() -> Unit)? = when (kind) {
        ChatKind.Personal -> { { onProfileOpen(searchName) } }
        ChatKind.Group -> onMembersOpen
        ChatKind.Complaint -> null
    }

    Box(modifier.fillMaxSize()) {
        Column(
            Modifier.fillMaxSize().background(Palette.surfaceApp).statusBarsPadding().imePadding(),
        ) {
            ChatDetailHeader(title, subtitle, typingLabel, avatarUrl, kind, onBack, onInfoClick)
            Box(Modifier.weight(1f)) {
                // Order matters: loading hides an error, and an error hides the empty placeholder.
                when {
                    state.isLoading -> MessagesSkeleton()
                    state.error != null -> Column(
                        Modifier.fillMaxSize().padding(Spacing.s6),
                        verticalArrangement = Arrangement.spacedBy(Spacing.s3, Alignment.CenterVertically),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text(state.error, textAlign = TextAlign.Center, style = AppType.body, color = Palette.textPrimary)
                        SecondaryButton("Qayta urinish", onRetry)
                    }
                    unique.isEmpty() -> EmptyConversation()
                    else -> LazyColumn(
                        state = listState,
                        verticalArrangement = Arrangement.spacedBy(Spacing.s1),
                        contentPadding = PaddingValues(horizontal = Spacing.s4, vertical = Spacing.s3),
                    ) {
                        if (state.isLoadingMore) {
                            // A String key cannot collide with the Int message ids used below.
                            item(key = "loadingMore") {
                                Box(
                                    Modifier.fillMaxWidth().padding(Spacing.s2),
                                    contentAlignment = Alignment.Center,
                                ) { CircularProgressIndicator(color = Palette.brand900, modifier = Modifier.size(24.dp)) }
                            }
                        }
                        itemsIndexed(unique, key = { _, m -> m.id }) { index, message ->
                            val prev = unique.getOrNull(index - 1)
                            // A message without sentAt never gets a header; one with sentAt gets a
                            // header when the previous message has none or falls on another day.
                            val showDateHeader = message.sentAt?.let { curAt ->
                                prev?.sentAt == null || DateHeader.dayOf(prev.sentAt) != DateHeader.dayOf(curAt)
                            } ?: false
                            Column {
                                if (showDateHeader) message.sentAt?.let { at -> DateHeader(at) }
                                val strategy = ClusterStrategy.resolve(message, prev)
                                val mine = message.senderId == ChatSession.currentUserId
                                // Only messages already loaded can be quoted; an unloaded target
                                // leaves replyQuote null.
                                val replyTarget = message.replyToMessageId?.let { id -> unique.firstOrNull { it.id == id } }
                                // Media other than stickers, and duels, are shown with the dark
                                // bubble treatment.
                                val onDarkBubble = (message.isMedia && !message.isSticker) || message.isDuel
                                MessageBubble(
                                    message = message,
                                    isMine = mine,
                                    strategy = strategy,
                                    showSenderLabel = message.senderName != null &&
                                        (kind == ChatKind.Group || kind == ChatKind.Complaint),
                                    showStatus = mine && index == unique.lastIndex,
                                    replyQuote = replyTarget?.let { ReplyQuote(it) },
                                    reactions = state.reactions[message.id],
                                    onLongPress = onMessageLongPress,
                                    onRetry = onRetrySend,
                                    onToggleReaction = onReact,
                                    isHighlighted = highlightedId == message.id,
                                    onReplyJump = { targetId ->
                                        val off = jumpOffset(unique, unique.indexOfFirst { it.id == targetId })
                                        if (off != null && off > 0) scope.launch { listState.animateScrollBy(off) }
                                        highlightedId = targetId
                                        scope.launch {
                                            // Highlight lasts HighlightDurationMs (1.6 s), and the
                                            // highlight is set even when no scroll happens.
                                            delay(HighlightDurationMs)
                                            // Clears only if no later jump has replaced the
                                            // highlight, so an earlier timer cannot remove a newer
                                            // one.
                                            if (highlightedId == targetId) highlightedId = null
                                        }
                                    },
                                    isDark = onDarkBubble,
                                )
                            }
                        }
                    }
                }
            }
            // The same flag drives isSignedIn on the actions sheet below, so a read-only chat
            // shows the notice instead of the composer.
            if (state.canSendToChat) {
                MessageComposer(state.draft, state.replyTo, state.editing != null, state.canSend, state.sendError, onDraftChange, onSend, onReplyCancel, onEditCancel)
            } else {
                ReadOnlyNotice()
            }
        }

        // The sheets come after the Column inside the Box, so they draw above the conversation and
        // the composer.
        MessageActionsSheet(
            message = state.actionsFor,
            isSignedIn = state.canSendToChat,
            onDismiss = onActionsDismiss,
            onReply = onReplySelect,
            onEdit = onEditStart,
            onForward = onForwardStart,
            onDelete = onDelete,
            onCopy = remember(clipboardManager, onActionsDismiss) {
                { message: ChatMessage ->
                    clipboardManager.setText(AnnotatedString(message.text.orEmpty()))
                    // Copying also closes the sheet; a message with null text copies an empty
                    // string.
                    onActionsDismiss()
                }
            },
            onReact = onReact,
        )
        ForwardSheet(
            message = state.forwarding,
            targets = state.forwardTargets,
            onConfirm = onForwardConfirm,
            onDismiss = onForwardDismiss,
        )
        GroupMembersScreen(
            open = state.membersOpen,
            members = state.members,
            loading = state.isMembersLoading,
            membersCount = state.membersCount,
            query = state.membersQuery,
            groupName = title,
            onDismiss = onMembersDismiss,
            onSearch = onMembersSearch,
            onMemberClick = onMemberProfileOpen,
        )
        // Blocking is not offered in complaint chats or on the user's own profile; null hides the
        // control.
        ContactProfileScreen(
            profile = state.profile,
            onDismiss = onProfileDismiss,
            loading = state.isProfileLoading,
            blocked = state.isProfileBlocked,
            onToggleBlock = if (kind == ChatKind.Complaint || state.isOwnProfile) null else onProfileBlockToggle,
        )
    }
}

private val SendingAlpha = 0.65f
