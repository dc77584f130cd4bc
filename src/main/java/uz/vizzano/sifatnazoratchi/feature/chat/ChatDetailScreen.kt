/*
 * Renders one conversation screen: a header, the message list, and either the composer or a
 * read-only notice, with sheets for message actions, forwarding, group members and the contact
 * profile layered on top. ChatDetailScreen reads all chat data from a ChatDetailUiState and
 * reports user actions through its callbacks, except copying, which writes to the clipboard
 * directly. It keeps only two things locally: the list scroll state and the id of a briefly
 * highlighted message. Messages are de-duplicated by id before display. The list scrolls to the
 * newest message when the last id changes or the keyboard opens, and asks for older pages when
 * scrolled near the top. Tapping a quoted reply calls jumpToMessage, which scrolls to the original
 * and flashes it through MessageBubble's highlighted colour. Every index calculation allows for
 * the extra loading row that sits before the messages while isLoadingMore is true.
 */
package uz.vizzano.sifatnazoratchi.feature.chat

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.composables.icons.lucide.ArrowLeft
import com.composables.icons.lucide.Check
import com.composables.icons.lucide.CheckCheck
import com.composables.icons.lucide.CircleAlert
import com.composables.icons.lucide.Clock
import com.composables.icons.lucide.CornerUpLeft
import com.composables.icons.lucide.Lock
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Mic
import com.composables.icons.lucide.Pencil
import com.composables.icons.lucide.Play
import com.composables.icons.lucide.SendHorizontal
import com.composables.icons.lucide.ShieldQuestion
import com.composables.icons.lucide.Users
import com.composables.icons.lucide.X
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import uz.vizzano.sifatnazoratchi.core.format.formatPersonName
import uz.vizzano.sifatnazoratchi.core.ui.components.AppAsyncImage
import uz.vizzano.sifatnazoratchi.core.ui.components.ChatInputField
import uz.vizzano.sifatnazoratchi.core.ui.components.SecondaryButton
import uz.vizzano.sifatnazoratchi.core.ui.components.ShimmerBox
import uz.vizzano.sifatnazoratchi.domain.chat.ChatKind
import uz.vizzano.sifatnazoratchi.domain.chat.ChatMessage
import uz.vizzano.sifatnazoratchi.domain.chat.ContactProfile
import uz.vizzano.sifatnazoratchi.domain.chat.DeliveryStatus
import uz.vizzano.sifatnazoratchi.domain.chat.GroupMember
import uz.vizzano.sifatnazoratchi.domain.chat.MessageReaction
import uz.vizzano.sifatnazoratchi.domain.chat.MessageType
import uz.vizzano.sifatnazoratchi.domain.chat.ReplyPreview
import uz.vizzano.sifatnazoratchi.domain.chat.StoryRef
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Sizing
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

/**
 * How long jumpToMessage keeps a message highlighted before clearing it; MessageBubble's 200 ms
 * colour animation runs at the start and end of this window.
 */
private const val HighlightDurationMs = 1600L
/**
 * Paging starts once firstVisibleItemIndex is at most this value, meaning one of the first three
 * list items is at the top of the viewport. While the loading row is present, it counts as one of
 * those three.
 */
private val LoadMoreThreshold = 2

private val HeaderAvatarSize = 38.dp
private val ReactionChipPadding = 3.dp
private val BubbleRadius = 18.dp
/**
 * Radius of the one bottom corner on the sender's side, which gives the bubble its tail shape;
 * MessageBubble picks the corner from isMine.
 */
private val BubbleTailRadius = 6.dp
/**
 * Caps bubble width no matter how wide the screen is; long text wraps inside this width.
 */
private val BubbleMaxWidth = 280.dp
private val ImageHeight = 200.dp
private val StoryThumbSize = 36.dp
private val ReplyBarWidth = 2.dp
private val ReplyBarHeight = 28.dp
/**
 * Width fractions for the placeholder bubbles in MessagesSkeleton; the number of entries sets how
 * many placeholders are drawn.
 */
private val SkeletonWidths = listOf(0.55f, 0.4f, 0.7f, 0.35f, 0.6f)
private val SkeletonBubbleHeight = 44.dp

/**
 * Stateless chat screen: every value shown comes from state and the header arguments, and each
 * gesture goes out through a callback. title is used in the header and as the group name in the
 * members screen. searchName is passed to onProfileOpen when the header of a personal chat is
 * tapped. kind decides what the header tap does, whether sender names appear in bubbles, and
 * whether group read counts are shown.
 */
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
    onForwardConfirm: (Int) -> Unit,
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
    // LazyColumn requires unique item keys and throws on duplicates, so repeated ids are dropped
    // here, keeping the first occurrence. The list is rebuilt only when the messages list instance
    // changes.
    val unique = remember(messages) { messages.distinctBy { it.id } }
    // Id of the message currently flashed after a reply jump. It lives here rather than in the UI
    // state; only jumpToMessage writes it, and MessageBubble compares against it.
    val highlightedId = remember { mutableStateOf<Int?>(null) }
    // Key for the auto-scroll effect. Prepending an older page changes the first id but not this
    // one, so paging back does not pull the list down to the bottom.
    val lastId = unique.lastOrNull()?.id

    // Runs on first display and whenever a newer message arrives at the bottom, whether it was
    // sent or received. Example: with 20 messages and the loading row showing, the target is index
    // 19 + 1 = 20.
    LaunchedEffect(lastId) {
        // The "loadingMore" row at index 0 shifts every message one index lower.
        if (unique.isNotEmpty()) listState.animateScrollToItem(unique.lastIndex + if (state.isLoadingMore) 1 else 0)
    }

    // Keep the newest message visible while the keyboard is open.
    val imeBottom = WindowInsets.ime.getBottom(LocalDensity.current)
    // imeBottom is the keyboard inset in pixels, and the effect restarts each time it changes. As
    // the keyboard animates open, the list jumps to the last item at each new height without
    // animating. When the inset drops back to 0, nothing happens.
    LaunchedEffect(imeBottom) {
        if (imeBottom > 0 && unique.isNotEmpty()) listState.scrollToItem(unique.lastIndex + if (state.isLoadingMore) 1 else 0)
    }

    // Id of the oldest loaded message while the list is scrolled near the top; triggers paging.
    val topVisibleId by remember(unique) {
        // derivedStateOf recomputes on every scroll frame but notifies readers only when the
        // result changes, so onLoadMore is not triggered once per frame. Wrapping it in
        // remember(unique) rebuilds it with the current list after each page arrives.
        derivedStateOf {
            if (listState.firstVisibleItemIndex <= LoadMoreThreshold) unique.firstOrNull()?.id else null
        }
    }
    // Fires once for each new non-null id. After a page is prepended, the first id changes, so if
    // the user is still within the threshold, the next page is requested too. Scrolling away makes
    // the value null, and coming back to the same first id fires the request again.
    LaunchedEffect(topVisibleId) {
        if (topVisibleId != null) onLoadMore()
    }

    val typingLabel = state.typingLabel
    // A personal chat opens the contact profile by searchName, and a group opens its member list.
    // A complaint chat gets null, which leaves the header's title area without a click handler.
    val onInfoClick: (() -> Unit)? = when (kind) {
        ChatKind.Personal -> { { onProfileOpen(searchName) } }
        ChatKind.Group -> onMembersOpen
        ChatKind.Complaint -> null
    }

    // The Box stacks the sheets after the main column, so they are drawn over it.
    Box(modifier.fillMaxSize()) {
        // imePadding shrinks the column above the keyboard so the composer stays visible, and
        // statusBarsPadding keeps the header below the status bar.
        Column(
            Modifier.fillMaxSize().background(Palette.surfaceApp).statusBarsPadding().imePadding(),
        ) {
            ChatDetailHeader(title, subtitle, typingLabel, avatarUrl, kind, onBack, onInfoClick)
            Box(Modifier.weight(1f)) {
                // The branches are checked in order. While isLoading is true, the skeleton
                // replaces any messages already present, and an error message hides both the empty
                // state and the list.
                when {
                    state.isLoading -> MessagesSkeleton()
                    state.errorMessage != null -> Column(
                        Modifier.fillMaxSize().padding(Spacing.s6),
                        verticalArrangement = Arrangement.spacedBy(Spacing.s3, Alignment.CenterVertically),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text(state.errorMessage, textAlign = TextAlign.Center, style = AppType.body, color = Palette.textPrimary)
                        // Reloads the conversation through onRetry; resending a single failed
                        // message goes through onRetrySend from its bubble instead.
                        SecondaryButton("Qayta urinish", onRetry)
                    }
                    unique.isEmpty() -> EmptyConversation()
                    else -> LazyColumn(
                        state = listState,
                        verticalArrangement = Arrangement.spacedBy(Spacing.s1),
                        contentPadding = PaddingValues(horizontal = Spacing.s4, vertical = Spacing.s3),
                    ) {
                        // The spinner row is index 0 whenever it is present. Its string key cannot
                        // collide with the Int message ids.
                        if (state.isLoadingMore) {
                            item(key = "loadingMore") {
                                Box(
                                    Modifier.fillMaxWidth().padding(Spacing.s2),
                                    contentAlignment = Alignment.Center,
                                ) { CircularProgressIndicator(color = Palette.primary800, modifier = Modifier.size(24.dp)) }
                            }
                        }
                        // Keys are message ids, which lets Compose keep each bubble's state and
                        // the scroll anchor when older pages are inserted above.
                        itemsIndexed(unique, key = { _, m -> m.id }) { _, message ->
                            Column {
                                // The day label is set by the mapper on the first message of each day.
                                message.dayLabel?.let { DayDivider(it) }
                                // System messages are drawn as a centred notice instead of a
                                // bubble, so they offer no long-press actions, reactions or retry.
                                if (message.type == MessageType.System) {
                                    SystemMessage(message.text)
                                } else {
                                    // showSender is true for group and complaint chats. Only
                                    // groups also show read counts on the user's own sent
                                    // messages.
                                    MessageBubble(
                                        message = message,
                                        showSender = kind != ChatKind.Personal,
                                        isGroup = kind == ChatKind.Group,
                                        highlighted = highlightedId.value == message.id,
                                        onLongPress = { onMessageLongPress(message) },
                                        onRetry = { onRetrySend(message) },
                                        onReactionClick = { emoji -> onReact(message, emoji) },
                                        // Only messages already loaded can be jumped to.
                                        onReplyStripClick = message.replyTo?.let { reply ->
                                            { jumpToMessage(unique, scope, state, listState, highlightedId, reply.messageId) }
                                        },
                                    )
                                }
                            }
                        }
                    }
                }
            }
            // The same flag drives canReply on the actions sheet below, so a read-only chat
            // shows the notice instead of the composer.
            if (state.canSendToChat) {
                // editing is true when state.editing is non-null. canSend only enables or disables
                // the send button, and actionError appears as the error line above the edit and
                // reply bars.
                MessageComposer(state.draft, state.replyTo, state.editing != null, state.canSend, state.actionError, onDraftChange, onSend, onReplyCancel, onEditCancel)
            } else {
                ReadOnlyNotice()
            }
        }

        // Receives the message picked by long press through state.actionMessage. Copy is handled
        // locally: remember keeps the lambda the same across recompositions until the clipboard or
        // dismiss callback changes. It copies the message text, or an empty string when there is
        // none, and then dismisses the sheet.
        MessageActionsSheet(
            message = state.actionMessage,
            canReply = state.canSendToChat,
            onDismiss = onActionsDismiss,
            onReply = onReplySelect,
            onEdit = onEditStart,
            onForward = onForwardStart,
            onDelete = onDelete,
            onCopy = remember(clipboardManager, onActionsDismiss) {
                { message: ChatMessage ->
                    clipboardManager.setText(AnnotatedString(message.text.orEmpty()))
                    onActionsDismiss()
                }
            },
            onReact = onReact,
        )
        // Receives the message being forwarded and the chats it can go to; onForwardConfirm gets
        // an Int chosen from those targets.
        ForwardSheet(
            message = state.forwarding,
            targets = state.forwardChats,
            onSelect = onForwardConfirm,
            onDismiss = onForwardDismiss,
        )
        // Reuses the chat title as the group name shown in the members screen; typing a search
        // query goes out through onMembersSearch.
        GroupMembersScreen(
            open = state.membersOpen,
            members = state.members,
            isLoading = state.membersLoading,
            count = state.membersCount,
            query = state.membersQuery,
            groupName = title,
            onDismiss = onMembersDismiss,
            onQueryChange = onMembersSearch,
            onMemberClick = onMemberProfileOpen,
        )
        // Complaint chats and state.isMe both pass null instead of the block handler, so the
        // profile screen gets no block action to offer.
        ContactProfileScreen(
            profile = state.profile,
            onDismiss = onProfileDismiss,
            isLoading = state.isProfileLoading,
            isBlocked = state.isProfileBlocked,
            onBlockToggle = if (kind == ChatKind.Complaint || state.isMe) null else onProfileBlockToggle,
        )
    }
}

/**
 * Opacity for bubbles whose delivery is still Sending, so pending messages look faded until they
 * are sent.
 */
private val SendingAlpha = 0.65f

/** Xabarga sakraydi va uni bir lahza yorqin belgilaydi. */
private fun jumpToMessage(
    list: List<ChatMessage>,
    scope: CoroutineScope,
    state: ChatDetailUiState,
    listState: LazyListState,
    highlightedId: MutableState<Int?>,
    messageId: Int,
) {
    // Looks only in the loaded, de-duplicated list. If the quoted message is on a page not yet
    // loaded, the index is -1 and the tap does nothing.
    val index = list.indexOfFirst { it.id == messageId }
    if (index < 0) return
    // Launched in the screen's composition scope, so the scroll and the highlight timer are
    // cancelled when the screen leaves composition.
    scope.launch {
        // "Oldingisini yuklash" tepaga qo'shilganda indekslar bitta surilgan bo'ladi.
        val shift = if (state.isLoadingMore) 1 else 0
        // Example: the target is at list index 5 while the loading row shows, so the scroll goes
        // to item 6.
        listState.animateScrollToItem(index + shift)
        // The highlight is set only after the scroll finishes, so the flash happens where the user
        // can see it.
        highlightedId.value = messageId
        delay(HighlightDurationMs)
        // Clears the highlight only if no later jump replaced it. Example: jump to A, then to B
        // within 1600 ms; A's coroutine wakes, sees B's id and leaves B highlighted.
        if (highlightedId.value == messageId) highlightedId.value = null
    }
}

/**
 * Top bar with a back button and a tappable identity area: avatar, title, and a subtitle line that
 * switches to the typing label while one is present.
 */
@Composable
private fun ChatDetailHeader(
    title: String,
    subtitle: String?,
    typing: String?, // shown instead of the subtitle while someone is typing
    avatarUrl: String?,
    kind: ChatKind,
    onBack: () -> Unit,
    onProfileClick: (() -> Unit)? = null,
) {
    Row(
        Modifier
            .fillMaxWidth()
            .background(Palette.surfaceCard)
            .padding(horizontal = Spacing.s3, vertical = Spacing.s2),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Spacing.s2),
    ) {
        // The circular touch target is sized by Sizing.controlMdTouch rather than by the icon, so
        // the back tap area is larger than the arrow.
        Box(
            Modifier.size(Sizing.controlMdTouch).clip(CircleShape).clickable(onClick = onBack),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                Lucide.ArrowLeft,
                contentDescription = "Orqaga",
                tint = Palette.textStrong,
                modifier = Modifier.size(Sizing.iconMd),
            )
        }
        // weight(1f) gives the identity area all the width left after the back button. The click
        // handler has no ripple or indication and is attached only when onProfileClick is
        // non-null.
        Row(
            Modifier
                .weight(1f)
                .then(
                    if (onProfileClick != null) {
                        Modifier.clickable(interactionSource = null, indication = null, onClick = onProfileClick)
                    } else {
                        Modifier
                    },
                )
                .padding(vertical = Spacing.s1),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Spacing.s2),
        ) {
            // The background colour by kind shows only where no image covers it: behind the
            // fallback icon or letter, and while an avatar image loads.
            Box(
                Modifier
                    .size(HeaderAvatarSize)
                    .clip(CircleShape)
                    .background(
                        when (kind) {
                            ChatKind.Personal -> Palette.surfaceSunken

                            ChatKind.Group -> Palette.primary100

                            ChatKind.Complaint -> Palette.warning100
                        },
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // An avatar URL takes priority over any icon. Otherwise, complaint and group chats
                // get an icon, and any other chat shows the first character of title upper-cased
                // with Locale.ROOT; an empty title shows an empty text.
                when {
                    avatarUrl != null ->
                        AppAsyncImage(
                            model = avatarUrl,
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop,
                        )

                    kind == ChatKind.Complaint ->
                        Icon(
                            Lucide.ShieldQuestion, null,
                            tint = Palette.warning600,
                            modifier = Modifier.size(Sizing.iconSm),
                        )

                    kind == ChatKind.Group ->
                        Icon(
                            Lucide.Users, null,
                            tint = Palette.primary600,
                            modifier = Modifier.size(Sizing.iconSm),
                        )

                    else ->
                        Text(
                            title.take(1).uppercase(Locale.ROOT), style = AppType.label,
                            color = Palette.textSecondary,
                        )
                }
            }
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, modifier = Modifier.weight(1f)) {
                Text(
                    title, style = AppType.h3Mobile, color = Palette.textStrong, maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The typing label takes priority over the subtitle and is drawn in the primary
                // colour. With both null, the line is omitted and the title sits alone.
                val sub = typing ?: subtitle
                if (sub != null) {
                    Text(
                        sub, style = AppType.caption,
                        color = when {
                            typing != null -> Palette.primary600

                            else -> Palette.textMuted
                        },
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}

// Centred pill-shaped day label between message groups.
@Composable
private fun DayDivider(label: String) {
    // Radius.full on the clip makes the sunken background a pill around the label text.
    Box(Modifier.fillMaxWidth().padding(vertical = Spacing.s3), contentAlignment = Alignment.Center) {
        Text(
            text = label,
            style = AppType.caption,
            color = Palette.textMuted,
            modifier = Modifier
                .clip(RoundedCornerShape(Radius.full))
                .background(Palette.surfaceSunken)
                .padding(horizontal = Spacing.s3, vertical = Spacing.s1),
        )
    }
}

// Centred system notice; nothing is shown for a null or blank text.
@Composable
private fun SystemMessage(text: String?) {
    if (text.isNullOrBlank()) return
    Box(Modifier.fillMaxWidth().padding(vertical = Spacing.s2), contentAlignment = Alignment.Center) {
        Text(
            text = text,
            style = AppType.caption,
            color = Palette.textMuted,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .clip(RoundedCornerShape(Radius.sm))
                .background(Palette.surfaceSunken)
                .padding(horizontal = Spacing.s3, vertical = Spacing.s1),
        )
    }
}

/**
 * Small pill showing one reaction's emoji and count. Tapping it reports that emoji back through
 * onClick. onDark switches to colours readable on the user's own coloured bubbles.
 */
@Composable
private fun ReactionChip(
    reaction: MessageReaction,
    onDark: Boolean,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(Radius.full))
            .clickable(onClick = onClick)
            .background(if (onDark) Palette.primary700 else Palette.surfaceSunken)
            .padding(horizontal = Spacing.s2, vertical = ReactionChipPadding),
        horizontalArrangement = Arrangement.spacedBy(Spacing.s1),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(reaction.emoji, style = AppType.bodySmall)
        Text(
            reaction.count.toString(),
            color = if (onDark) Palette.textOnColor else Palette.textSecondary,
            style = AppType.caption,
        )
    }
}

/**
 * Quotation of the replied-to message inside a bubble. A null sender falls back to a fixed label,
 * and the text line is left out when text is null. The strip is tappable only when onClick is
 * given, which ChatDetailScreen does only for messages that have replyTo.
 */
@Composable
private fun ReplyStrip(senderName: String?, text: String?, onDark: Boolean, onClick: (() -> Unit)? = null) {
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(Radius.xs))
            .background(if (onDark) Palette.primary700 else Palette.surfaceSunken)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = Spacing.s2, vertical = Spacing.s1),
        horizontalArrangement = Arrangement.spacedBy(Spacing.s2),
        verticalAlignment = Alignment.Top,
    ) {
        // Thin vertical accent bar with a fixed height, so it does not stretch to match a taller
        // quote.
        Box(
            Modifier
                .width(ReplyBarWidth)
                .height(ReplyBarHeight)
                .clip(RoundedCornerShape(Radius.full))
                .background(if (onDark) Palette.textOnColor else Palette.primary600),
        )
        Column {
            Text(
                senderName?.let { formatPersonName(it) } ?: "Xabar",
                color = if (onDark) Palette.textOnColor else Palette.primary600,
                style = AppType.caption.copy(fontWeight = FontWeight.SemiBold),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            text?.let {
                Text(
                    it,
                    color = if (onDark) Palette.primary200 else Palette.textMuted,
                    style = AppType.caption,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/**
 * A thumbnail + caption strip for the story a message reacted to, on a
 * primary-tinted background when [onDark] and a sunken surface otherwise.
 */
@Composable
private fun StoryReplyStrip(ref: StoryRef, onDark: Boolean) {
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(Radius.xs))
            .background(if (onDark) Palette.primary700 else Palette.surfaceSunken)
            .padding(horizontal = Spacing.s2, vertical = Spacing.s1),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Spacing.s2),
    ) {
        Box(
            modifier = Modifier
                .width(ReplyBarWidth)
                .height(StoryThumbSize)
                .clip(RoundedCornerShape(Radius.full))
                .background(if (onDark) Palette.textOnColor else Palette.primary600),
        )
        if (ref.expired || ref.mediaUrl == null) {
            // No media left to preview, so only a short note is shown.
            Text(
                "Story muddati tugagan",
                color = if (onDark) Palette.primary200 else Palette.textMuted,
                style = AppType.caption,
            )
        } else {
            // Video stories get a play-icon placeholder instead of loading a frame; image stories
            // load mediaUrl as a thumbnail.
            if (ref.isVideo) {
                Box(
                    modifier = Modifier
                        .size(StoryThumbSize)
                        .clip(RoundedCornerShape(Radius.xs))
                        .background(if (onDark) Palette.primary600 else Palette.surfaceCard),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        Lucide.Play,
                        "Video story",
                        Modifier.size(Sizing.iconSm),
                        if (onDark) Palette.textOnColor else Palette.primary600,
                    )
                }
            } else {
                AppAsyncImage(
                    model = ref.mediaUrl,
                    contentDescription = "Story",
                    modifier = Modifier
                        .size(StoryThumbSize)
                        .clip(RoundedCornerShape(Radius.xs)),
                )
            }
        }
        // The label is appended after the thumbnail or the expiry note in both cases.
        Text(
            "Story",
            color = if (onDark) Palette.textOnColor else Palette.primary600,
            style = AppType.caption.copy(fontWeight = FontWeight.SemiBold),
        )
    }
}

/**
 * Shown in place of the composer bar in groups where only leadership may write.
 */
@Composable
private fun ReadOnlyNotice() {
    // navigationBarsPadding keeps the notice above the system navigation bar, in the same spot the
    // composer would occupy.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Palette.surfaceCard)
            .navigationBarsPadding()
            .padding(horizontal = Spacing.s4, vertical = Spacing.s4),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Spacing.s2, Alignment.CenterHorizontally),
    ) {
        Icon(Lucide.Lock, contentDescription = null, modifier = Modifier.size(Sizing.iconSm), tint = Palette.textMuted)
        Text(
            "Bu guruhga faqat rahbariyat yozadi",
            color = Palette.textMuted,
            style = AppType.caption,
            textAlign = TextAlign.Center,
        )
    }
}

// Message composer at the bottom of the chat: the send-error line, the edit bar, the reply bar and the input row.
@Composable
private fun MessageComposer(
    draft: String,
    replyTo: ReplyPreview?,
    editing: Boolean,
    canSend: Boolean,
    sendError: String?,
    onDraftChange: (String) -> Unit,
    onSend: () -> Unit,
    onReplyCancel: () -> Unit,
    onEditCancel: () -> Unit,
) {
    Column(
        Modifier
            .fillMaxWidth()
            .background(Palette.surfaceCard)
            .navigationBarsPadding(),
    ) {
        // Yuborish xatosi.
        AnimatedVisibility(visible = sendError != null, enter = expandVertically() + fadeIn(), exit = shrinkVertically() + fadeOut()) {
            // orEmpty is needed because AnimatedVisibility keeps composing its content during the
            // exit animation, after sendError has already become null.
            Text(
                text = sendError.orEmpty(),
                color = Palette.errorTextOnWhite, style = AppType.caption,
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Palette.error50)
                    .padding(horizontal = Spacing.s4, vertical = Spacing.s2),
            )
        }
        // Edit bar shown while a message is being edited; its close button calls onEditCancel.
        AnimatedVisibility(visible = editing, enter = expandVertically() + fadeIn(), exit = shrinkVertically() + fadeOut()) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(start = Spacing.s4, top = Spacing.s2, end = Spacing.s2),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    Lucide.Pencil, contentDescription = null, tint = Palette.primary600,
                    modifier = Modifier.size(Sizing.iconSm),
                )
                Spacer(Modifier.width(Spacing.s2))
                Text(
                    "Xabarni tahrirlash",
                    style = AppType.caption.copy(fontWeight = FontWeight.SemiBold),
                    color = Palette.primary600, modifier = Modifier.weight(1f),
                )
                Box(
                    Modifier
                        .size(Sizing.controlSmTouch)
                        .clip(CircleShape)
                        .clickable(onClick = onEditCancel),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        Lucide.X, contentDescription = "Tahrirlashni bekor qilish", tint = Palette.textMuted,
                        modifier = Modifier.size(Sizing.iconSm),
                    )
                }
            }
        }
        // ReplyPreviewBar takes a nullable preview because it is still composed during the exit
        // animation after replyTo turns null.
        AnimatedVisibility(visible = replyTo != null, enter = expandVertically() + fadeIn(), exit = shrinkVertically() + fadeOut()) { ReplyPreviewBar(replyTo, onReplyCancel) }
        Row(
            Modifier
                .fillMaxWidth()
                .padding(Spacing.s3),
            horizontalArrangement = Arrangement.spacedBy(Spacing.s2),
            verticalAlignment = Alignment.Bottom,
        ) {
            // The draft text is owned by the caller: each keystroke goes through onDraftChange and
            // comes back as draft.
            ChatInputField(draft, onDraftChange, "Xabar yozing", Modifier.weight(1f))
            SendButton(canSend, onSend)
        }
    }
}

/**
 * Reply bar above the input field. senderName is shown as given, without formatPersonName, and a
 * null preview shows empty strings rather than hiding anything.
 */
@Composable
private fun ReplyPreviewBar(preview: ReplyPreview?, onCancel: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = Spacing.s4, vertical = Spacing.s2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier
                .width(3.dp)
                .height(32.dp)
                .clip(CircleShape)
                .background(Palette.primary600),
        )
        Spacer(Modifier.width(Spacing.s2))
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(1.dp)) {
            Text(
                preview?.senderName.orEmpty(),
                color = Palette.primary600, style = AppType.caption.copy(fontWeight = FontWeight.SemiBold),
            )
            Text(
                text = preview?.text.orEmpty(),
                color = Palette.textMuted, style = AppType.caption, maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
        }
        Box(
            Modifier
                .size(Sizing.controlSmTouch)
                .clip(CircleShape)
                .clickable(onClick = onCancel),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                Lucide.X,
                contentDescription = "Javobni bekor qilish",
                tint = Palette.textMuted,
                modifier = Modifier.size(Sizing.iconSm),
            )
        }
    }
}

// Reply banner: the replied-to sender and text, with a button that cancels the reply.
@Composable
private fun AnimatedVisibilityScope.replyPreviewContent(
    onCancel: () -> Unit,
    preview: ReplyPreview?,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = Spacing.s4,
                top = Spacing.s2,
                end = Spacing.s2,
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Lucide.CornerUpLeft,
            contentDescription = null,
            modifier = Modifier.size(Sizing.iconSm),
            tint = Palette.primary600,
        )
        Spacer(Modifier.width(Spacing.s2))
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            val senderLabel = preview?.senderName?.let { formatPersonName(it) } ?: "Xabarga javob"
            Text(
                text = senderLabel,
                style = AppType.caption.copy(fontWeight = FontWeight.SemiBold),
                color = Palette.primary600,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            preview?.text?.let { bodyText ->
                Text(
                    text = bodyText,
                    style = AppType.caption,
                    color = Palette.textMuted,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        Box(
            modifier = Modifier
                .size(Sizing.controlSmTouch)
                .clip(CircleShape)
                .clickable(onClick = onCancel),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Lucide.X,
                contentDescription = "Bekor qilish",
                modifier = Modifier.size(Sizing.iconSm),
                tint = Palette.textMuted,
            )
        }
    }
}

/**
 * When disabled, the button is greyed and its clickable is turned off, so onClick cannot fire from
 * this button.
 */
@Composable
private fun SendButton(enabled: Boolean, onClick: () -> Unit) {
    val bg = if (enabled) Palette.primary600 else Palette.surfaceSunken
    Box(
        modifier = Modifier
            .size(Sizing.fieldHeight)
            .clip(CircleShape)
            .background(bg)
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = Lucide.SendHorizontal,
            contentDescription = "Yuborish",
            modifier = Modifier.size(Sizing.iconMd),
            tint = if (enabled) Palette.textOnColor else Palette.textDisabled,
        )
    }
}

/**
 * Loading placeholder drawn while state.isLoading is true, in place of the message list.
 */
@Composable
private fun MessagesSkeleton() {
    Column(
        modifier = Modifier.fillMaxSize().padding(Spacing.s4),
        verticalArrangement = Arrangement.spacedBy(Spacing.s3),
    ) {
        SkeletonWidths.forEachIndexed { index, w ->
            // Placeholder bubbles alternate between the start and end sides.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = if (index % 2 == 0) Arrangement.Start else Arrangement.End,
            ) {
                // fillMaxWidth(w) makes each placeholder that fraction of the row; for example
                // 0.55f gives 55% of the width.
                ShimmerBox(Modifier.fillMaxWidth(w), height = SkeletonBubbleHeight, cornerRadius = BubbleRadius)
            }
        }
    }
}

/**
 * Shown only after loading has finished with no error and no messages left after de-duplication.
 */
@Composable
private fun EmptyConversation() {
    Column(
        modifier = Modifier.fillMaxSize().padding(Spacing.s6),
        verticalArrangement = Arrangement.spacedBy(Spacing.s2, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = "Xabarlar yo'q",
            color = Palette.textStrong,
            style = AppType.h3Mobile,
        )
        Text(
            text = "Birinchi xabarni yozing",
            color = Palette.textMuted,
            style = AppType.bodySmall,
            textAlign = TextAlign.Center,
        )
    }
}

// Draws one chat message with its sender, forwarded label, reply and story
// strips, media, voice label, text, reactions, edited mark, time and delivery icon.
@Composable
fun MessageBubble(
    message: ChatMessage,
    showSender: Boolean,
    isGroup: Boolean,
    highlighted: Boolean,
    onLongPress: () -> Unit,
    onRetry: () -> Unit,
    onReactionClick: (String) -> Unit,
    onReplyStripClick: (() -> Unit)? = null,
) {
    // mine decides alignment, the tail corner, the colours, and whether delivery icons are drawn.
    val mine = message.isMine
    // The small-radius corner is at the bottom on the sender's side: bottomEnd for the user's own
    // messages and bottomStart for others.
    val shape = RoundedCornerShape(
        topStart = BubbleRadius,
        topEnd = BubbleRadius,
        bottomStart = if (mine) BubbleRadius else BubbleTailRadius,
        bottomEnd = if (mine) BubbleTailRadius else BubbleRadius,
    )
    val bubbleColor = if (mine) Palette.primary600 else Palette.surfaceCard
    // Highlight colour for reply jumps, one shade darker than the resting fill on each side.
    val flash = if (mine) Palette.primary800 else Palette.neutral200
    // Switching highlighted animates over 200 ms between flash and the resting colour instead of
    // jumping, so a bubble scrolled to from a reply briefly darkens and then returns.
    val bubbleBg by animateColorAsState(
        targetValue = if (highlighted) flash else bubbleColor,
        animationSpec = tween(durationMillis = 200),
        label = "replyHighlight",
    )
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = if (mine) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Modifier order matters here. The alpha fades the whole bubble, clip before background
        // rounds the fill, clickable sits before padding so the whole bubble is the touch area,
        // and the padding then insets the content. The border is drawn only on other people's
        // bubbles.
        Column(
            modifier = Modifier
                .widthIn(max = BubbleMaxWidth)
                .alpha(if (message.delivery == DeliveryStatus.Sending) SendingAlpha else 1f)
                .clip(shape)
                .background(bubbleBg)
                .then(
                    if (mine) Modifier else Modifier.border(Sizing.borderWidth, Palette.borderSubtle, shape),
                )
                .combinedClickable(
                    enabled = message.delivery != DeliveryStatus.Sending,
                    onLongClick = onLongPress,
                    onClick = {
                        if (message.delivery == DeliveryStatus.Failed) onRetry()
                    },
                )
                .padding(horizontal = Spacing.s3, vertical = Spacing.s2),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The sender line needs both showSender and a name. Masked names are shown verbatim in
            // the warning colour, and others go through formatPersonName.
            if (showSender && message.senderName != null) {
                Text(
                    text = if (message.isMasked) message.senderName else formatPersonName(message.senderName),
                    color = if (message.isMasked) Palette.warning600 else Palette.primary600,
                    style = AppType.label.copy(fontWeight = FontWeight.SemiBold),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.height(2.dp))
            }
            if (message.isForwarded) {
                Text(
                    text = "Ko'chirilgan xabar",
                    color = if (mine) Palette.primary200 else Palette.textMuted,
                    style = AppType.caption,
                )
                Spacer(Modifier.height(2.dp))
            }
            // onReplyStripClick is passed through unchanged, so the strip is tappable only when
            // the caller supplied a jump.
            message.replyTo?.let { ref ->
                ReplyStrip(
                    senderName = ref.senderName,
                    text = ref.text,
                    onDark = mine,
                    onClick = onReplyStripClick,
                )
                Spacer(Modifier.height(Spacing.s1))
            }
            message.storyRef?.let { ref ->
                StoryReplyStrip(ref = ref, onDark = mine)
                Spacer(Modifier.height(Spacing.s1))
            }
            // The image needs both the Image type and a fileUrl. The spacer is added only when a
            // caption follows, so a bare image has no gap below it.
            if (message.type == MessageType.Image && message.fileUrl != null) {
                AppAsyncImage(
                    model = message.fileUrl,
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(ImageHeight)
                        .clip(RoundedCornerShape(Radius.sm)),
                )
                if (message.text != null) Spacer(Modifier.height(Spacing.s2))
            }
            // Voice messages show an icon and label only; this bubble has no playback control.
            if (message.type == MessageType.Voice) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(Spacing.s2),
                ) {
                    Icon(
                        imageVector = Lucide.Mic,
                        contentDescription = null,
                        modifier = Modifier.size(Sizing.iconMd),
                        tint = if (mine) Palette.textOnColor else Palette.primary600,
                    )
                    Text(
                        text = "Ovozli xabar",
                        color = if (mine) Palette.textOnColor else Palette.textPrimary,
                        style = AppType.body,
                    )
                }
                if (message.text != null) Spacer(Modifier.height(Spacing.s2))
            }
            message.text?.let { text ->
                Text(
                    text = text,
                    color = if (mine) Palette.textOnColor else Palette.textPrimary,
                    style = AppType.body,
                )
            }
            Spacer(Modifier.height(2.dp))
            // align(End) pushes reactions and meta data to the trailing edge inside the bubble,
            // even when the text is short.
            Row(
                modifier = Modifier.align(Alignment.End),
                horizontalArrangement = Arrangement.spacedBy(Spacing.s2),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Reaction chips come before the edited mark, time and delivery icon in the same
                // row.
                message.reactions.forEach { reaction ->
                    ReactionChip(
                        reaction = reaction,
                        onDark = mine,
                        onClick = { onReactionClick(reaction.emoji) },
                    )
                }
                Row(horizontalArrangement = Arrangement.spacedBy(2.dp), verticalAlignment = Alignment.CenterVertically) {
                    if (message.isEdited) {
                        Text(
                            text = "tahrirlangan",
                            color = if (mine) Palette.primary200 else Palette.textDisabled,
                            style = AppType.caption,
                        )
                    }
                    message.time?.let { time ->
                        Text(
                            text = time,
                            color = if (mine) Palette.primary200 else Palette.textMuted,
                            style = AppType.caption,
                        )
                    }
                    // Delivery indicators appear only on the user's own messages; other people's
                    // bubbles end with the time.
                    if (mine) when (message.delivery) {
                        DeliveryStatus.Sending -> Icon(
                            imageVector = Lucide.Clock,
                            contentDescription = "Yuborilmoqda",
                            modifier = Modifier.size(Sizing.iconXs),
                            tint = Palette.primary200,
                        )
                        DeliveryStatus.Failed -> Icon(
                            imageVector = Lucide.CircleAlert,
                            contentDescription = "Yuborilmadi",
                            modifier = Modifier.size(Sizing.iconXs),
                            tint = Palette.error200,
                        )
                        DeliveryStatus.Sent -> {
                            // In groups, a positive readCount is shown as a number before the
                            // ticks; for example, 3 shows "3".
                            if (isGroup && message.readCount > 0) {
                                Text(
                                    text = message.readCount.toString(),
                                    color = Palette.textOnColor,
                                    style = AppType.caption,
                                )
                            }
                            // A single check means not read and no read count. Example: isRead
                            // false with readCount 0 gives one check; isRead false with readCount
                            // 2 gives a double check.
                            val unread = !message.isRead && message.readCount <= 0
                            Icon(
                                imageVector = if (unread) Lucide.Check else Lucide.CheckCheck,
                                contentDescription = null,
                                modifier = Modifier.size(Sizing.iconXs),
                                tint = if (unread) Palette.primary200 else Palette.textOnColor,
                            )
                        }
                    }
                }
            }
        }
    }
}
