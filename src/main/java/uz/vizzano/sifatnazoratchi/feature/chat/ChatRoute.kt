/*
 * Switches one screen between the chat list and a single conversation, sliding the two
 * horizontally. The open conversation is kept in saveable state, and the parent is told whether a
 * conversation or a story covers the screen. The list branch also hosts the new-chat and complaint
 * sheets, the story rail, the story viewer and its viewers sheet. Tapping a story group only
 * stores it as pending. An effect then preloads its first image and asks the story view model to
 * open it. Closing a conversation always clears it and asks the list view model for a silent
 * refresh.
 */
package uz.vizzano.sifatnazoratchi.feature.chat

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import uz.vizzano.sifatnazoratchi.core.format.formatPersonName
import uz.vizzano.sifatnazoratchi.core.ui.components.AppPullToRefresh
import uz.vizzano.sifatnazoratchi.domain.auth.AuthUser
import uz.vizzano.sifatnazoratchi.domain.chat.ChatKind
import uz.vizzano.sifatnazoratchi.domain.story.StoryGroup
import uz.vizzano.sifatnazoratchi.domain.story.StoryMediaType
import uz.vizzano.sifatnazoratchi.feature.story.StoryRail
import uz.vizzano.sifatnazoratchi.feature.story.StoryViewModel
import uz.vizzano.sifatnazoratchi.feature.story.StoryViewerScreen
import uz.vizzano.sifatnazoratchi.feature.story.StoryViewersSheet
import uz.vizzano.sifatnazoratchi.feature.story.collapsedStackHeight
import uz.vizzano.sifatnazoratchi.feature.story.collapsedStackWidth
import uz.vizzano.sifatnazoratchi.ui.theme.Palette

/**
 * Matched case-insensitively against every entry of the user's roles and against the primary role,
 * so "CEO" and "Ceo" both count.
 */
private const val CeoRole = "ceo"

// Share of the width the receding screen moves by during the list/detail slide
private const val DetailParallaxDivisor = 4

/**
 * Reads list and story state, keeps the open conversation locally as an OpenChat, and wires every
 * screen callback to one of the two view models or to that local state.
 */
@Composable
fun ChatRoute(
    user: AuthUser,
    modifier: Modifier = Modifier,
    onConversationOpenChange: (Boolean) -> Unit = {},
    viewModel: ChatListViewModel = hiltViewModel(),
    storyViewModel: StoryViewModel = hiltViewModel(),
) {
    // Both flows are collected with lifecycle awareness, so collection pauses while the screen is
    // below the started state.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val storyState by storyViewModel.state.collectAsStateWithLifecycle()
    // Keyed on both ids, so stories restart whenever the user id or employee id changes, and not
    // on recomposition.
    LaunchedEffect(user.id, user.employeeId) {
        storyViewModel.start(user.id, user.employeeId)
    }
    val newChatState by viewModel.newChat.collectAsStateWithLifecycle()
    val newComplaintState by viewModel.newComplaint.collectAsStateWithLifecycle()
    // Null means the list is shown. The custom saver lets the open conversation survive
    // configuration changes and saved-state restoration.
    var openChat by rememberSaveable(stateSaver = OpenChatSaver) { mutableStateOf<OpenChat?>(null) }
    // A conversation or a story covers the whole screen
    val conversationOpen = openChat != null || storyState.openGroup != null
    // Runs only when the boolean flips, so the parent gets one call per change rather than one per
    // recomposition.
    LaunchedEffect(conversationOpen) { onConversationOpenChange(conversationOpen) }
    // When the route leaves composition the parent is reset to false, so it is not left believing
    // the screen is still covered.
    DisposableEffect(Unit) {
        onDispose { onConversationOpenChange(false) }
    }
    // The picker returns null when the user cancels, and only a chosen media uri starts a story
    // upload.
    val pickStoryMedia = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia(),
    ) { uri -> if (uri != null) storyViewModel.onCreate(uri) }
    val context = LocalContext.current
    // An image story is loaded before its viewer opens, so the viewer doesn't start blank.
    var pendingStoryGroup by remember { mutableStateOf<StoryGroup?>(null) }
    // Keyed on the pending group. Clearing it at the end reruns the effect, which then returns at
    // once because the group is null.
    LaunchedEffect(pendingStoryGroup) {
        val group = pendingStoryGroup ?: return@LaunchedEffect
        // getOrNull skips the preload when startIndex is outside the list, but the group is still
        // opened below. Video stories are opened without any preload.
        val story = group.stories.getOrNull(group.startIndex)
        if (story != null && story.mediaType == StoryMediaType.Image) {
            // execute suspends this effect until the image request finishes, so onGroupOpen runs
            // only after the loader has the image.
            SingletonImageLoader.get(context).execute(
                ImageRequest.Builder(context).data(story.mediaUrl).build(),
            )
        }
        storyViewModel.onGroupOpen(group)
        pendingStoryGroup = null
    }
    // Shows each story error once as a long toast, then onErrorShown lets the view model clear it
    // so it is not shown again.
    LaunchedEffect(storyState.error) {
        val message = storyState.error ?: return@LaunchedEffect
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        storyViewModel.onErrorShown()
    }
    // For example, roles ["worker", "CEO"] or primaryRole "ceo" both give true.
    val isCeo = user.roles.any { it.equals(CeoRole, ignoreCase = true) } ||
        user.primaryRole.equals(CeoRole, ignoreCase = true)

    // The direction of the slide is chosen from targetState. A non-null target means a
    // conversation is opening, and null means returning to the list.
    AnimatedContent(
        targetState = openChat,
        transitionSpec = {
            (
                if (targetState != null) {
                    // List -> detail: the detail slides in from the right, the list recedes left
                    slideInHorizontally(tween(200)) { fullWidth -> fullWidth } togetherWith
                        // The receding list moves only a quarter of the width: with fullWidth 1080
                        // px it ends at -270 px while the detail enters from +1080 px.
                        slideOutHorizontally(tween(200)) { fullWidth -> -fullWidth / DetailParallaxDivisor }
                } else {
                    // Detail -> list: the list comes back from the left, the detail slides out right
                    slideInHorizontally(tween(200)) { fullWidth -> -fullWidth / DetailParallaxDivisor } togetherWith
                        slideOutHorizontally(tween(200)) { fullWidth -> fullWidth }
                }
                ).using(
                SizeTransform(clip = false),
            )
        },
        label = "chatDetailTransition",
    ) { open ->
        if (open != null) {
            // Only composed while a conversation is shown. System back does the same as the
            // screen's back button, so the list is refreshed to reflect what happened inside the
            // conversation.
            BackHandler {
                openChat = null
                viewModel.onSilentRefresh()
            }
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Palette.surfaceApp),
            ) {
                // A fresh detail route is built for each OpenChat. Its view model is keyed per
                // chat, so switching chats does not reuse another conversation's state.
                ChatDetailRoute(
                    chat = open,
                    currentUserId = user.id,
                    onBack = {
                        openChat = null
                        viewModel.onSilentRefresh()
                    },
                )
            }
        } else {
            // The caller's modifier is applied only to the list branch. The detail branch fills
            // the screen with its own plain modifier.
            Box(
                modifier = modifier
                    .fillMaxSize()
                    .background(Palette.surfaceApp),
            ) {
                AppPullToRefresh(
                    refreshing = state.isRefreshing,
                    onRefresh = viewModel::onRefresh,
                ) {
                    // An opened chat's title falls back to displayName when name is null. A story
                    // group tap is ignored while another group is still pending, so a second tap
                    // cannot replace the one being loaded.
                    ChatListScreen(
                        state = state,
                        isCeo = isCeo,
                        onSearchChange = viewModel::onQueryChange,
                        onSearchToggle = viewModel::onToggleSearch,
                        onTabSelect = viewModel::onSectionSelect,
                        onOpenChat = { chat ->
                            openChat = OpenChat(
                                chatId = chat.id,
                                otherUserId = chat.otherUserId,
                                title = chat.name ?: chat.displayName,
                                avatarUrl = chat.imageUrl,
                                kind = chat.kind,
                            )
                        },
                        onNewChat = viewModel::onNewChatOpen,
                        onNewComplaint = viewModel::onNewComplaintOpen,
                        onRetry = viewModel::onRetry,
                        storyRail = { progress: Float ->
                            StoryRail(
                                groups = storyState.groups,
                                progress = progress,
                                onGroupClick = { group ->
                                    if (pendingStoryGroup == null) pendingStoryGroup = group
                                },
                                onAddClick = {
                                    pickStoryMedia.launch(
                                        PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo),
                                    )
                                },
                                isUploading = storyState.isUploading,
                                // Group whose story is still being loaded before it opens
                                loadingEmployeeId = pendingStoryGroup?.employeeId,
                            )
                        },
                        storyRailWidth = collapsedStackWidth(storyState.groups.size),
                        storyRailHeight = collapsedStackHeight,
                    )
                }
                // Choosing a contact or messaging from a profile dismisses the sheets first, then
                // opens a personal conversation with a null chatId, so the detail view model
                // starts from the other user's id alone.
                NewChatSheet(
                    state = newChatState,
                    onQueryChange = viewModel::onContactQueryChange,
                    onContactSelect = { contact ->
                        viewModel.onNewChatDismiss()
                        openChat = OpenChat(
                            chatId = null,
                            otherUserId = contact.userId,
                            title = contact.name,
                            avatarUrl = contact.avatarUrl,
                            kind = ChatKind.Personal,
                        )
                    },
                    onContactProfile = viewModel::onContactProfileOpen,
                    onProfileDismiss = viewModel::onContactProfileDismiss,
                    onProfileMessage = { profile ->
                        viewModel.onContactProfileDismiss()
                        viewModel.onNewChatDismiss()
                        openChat = OpenChat(
                            chatId = null,
                            otherUserId = profile.userId,
                            title = profile.name,
                            avatarUrl = profile.avatarUrl,
                            kind = ChatKind.Personal,
                        )
                    },
                    onDismiss = viewModel::onNewChatDismiss,
                )
                // Complaint text, sending and dismissal all stay in the list view model. This
                // route only passes them through.
                NewComplaintSheet(
                    state = newComplaintState,
                    onTextChange = viewModel::onComplaintTextChange,
                    onSend = viewModel::onComplaintSend,
                    onDismiss = viewModel::onNewComplaintDismiss,
                )
                // Read into a local value so the null check smart-casts for the viewer call below.
                val openGroup = storyState.openGroup
                if (openGroup != null) {
                    // Drawn after the list and sheets inside the same Box, so it covers them.
                    // overlayOpen is true while the viewers list is loaded or open.
                    StoryViewerScreen(
                        group = openGroup,
                        startIndex = openGroup.startIndex,
                        isMine = openGroup.isMine,
                        onClose = storyViewModel::onViewerClose,
                        onStoryShown = storyViewModel::onStoryShown,
                        onReact = storyViewModel::onReact,
                        onReactionRemove = storyViewModel::onReactionRemove,
                        onViewersClick = storyViewModel::onViewersOpen,
                        onDelete = storyViewModel::onDelete,
                        onReply = storyViewModel::onReply,
                        isReplySending = storyState.isReplySending,
                        replySent = storyState.replySent,
                        onReplySentShown = storyViewModel::onReplySentShown,
                        overlayOpen = storyState.viewers != null,
                    )
                }
                // Placed after the viewer so it draws above it. Its visibility and content depend
                // only on the story state passed in.
                StoryViewersSheet(
                    viewers = storyState.viewers,
                    isLoading = storyState.isViewersLoading,
                    error = storyState.viewersError,
                    onDismiss = storyViewModel::onViewersClose,
                )
            }
        }
    }
}

/**
 * The hiltViewModel key combines both ids, for example "chat-null-42" for a new chat with user 42
 * and "chat-7-42" once chat 7 exists. Different conversations therefore get separate view model
 * instances.
 */
@Composable
private fun ChatDetailRoute(
    chat: OpenChat,
    currentUserId: Int,
    onBack: () -> Unit,
    viewModel: ChatDetailViewModel = hiltViewModel(key = "chat-${chat.chatId}-${chat.otherUserId}"),
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    // start reruns only when the chat id or the other user's id changes. The kind is turned into
    // three flags, exactly one of which is true.
    LaunchedEffect(chat.chatId, chat.otherUserId) {
        viewModel.start(
            chatId = chat.chatId,
            otherUserId = chat.otherUserId,
            currentUserId = currentUserId,
            isComplaint = chat.kind == ChatKind.Complaint,
            isGroup = chat.kind == ChatKind.Group,
            isPersonal = chat.kind == ChatKind.Personal,
        )
    }
    // Leave the conversation once the chat has been deleted
    LaunchedEffect(state.chatDeleted) { if (state.chatDeleted) onBack() }
    // Only personal chats have their title formatted as a person's name. searchName keeps the text
    // as it was received.
    ChatDetailScreen(
        title = if (chat.kind == ChatKind.Personal) formatPersonName(chat.title) else chat.title,
        searchName = chat.title,
        subtitle = when (chat.kind) {
            // Group and complaint conversations show fixed subtitle text, while personal ones show
            // the presence label from the detail state.
            ChatKind.Group -> "Guruh"
            ChatKind.Complaint -> "Anonim murojaat"
            ChatKind.Personal -> state.presenceLabel
        },
        avatarUrl = chat.avatarUrl,
        kind = chat.kind,
        state = state,
        onBack = onBack,
        onDraftChange = viewModel::onDraftChange,
        onSend = viewModel::onSend,
        onReplySelect = viewModel::onReplySelect,
        onRetrySend = viewModel::onRetrySend,
        onReplyCancel = viewModel::onReplyCancel,
        onLoadMore = viewModel::onLoadMore,
        onRetry = viewModel::onRetry,
        onMessageLongPress = viewModel::onMessageLongPress,
        onActionsDismiss = viewModel::onActionsDismiss,
        onReact = viewModel::onReactionToggle,
        onEditStart = viewModel::onEditStart,
        onEditCancel = viewModel::onEditCancel,
        onDelete = viewModel::onDelete,
        onForwardStart = viewModel::onForwardStart,
        onForwardConfirm = viewModel::onForwardConfirm,
        onForwardDismiss = viewModel::onForwardDismiss,
        onProfileOpen = viewModel::onProfileOpen,
        onMemberProfileOpen = viewModel::onMemberProfileOpen,
        onProfileBlockToggle = viewModel::onProfileBlockToggle,
        onProfileDismiss = viewModel::onProfileDismiss,
        onMembersOpen = viewModel::onMembersOpen,
        onMembersDismiss = viewModel::onMembersDismiss,
        onMembersSearch = viewModel::onMembersSearch,
    )
}

/**
 * Flattens an OpenChat into a list of five entries in a fixed order: chatId, otherUserId, title,
 * avatarUrl and the kind's enum name. restore reads them back by the same positions, so both sides
 * must change together.
 */
private val OpenChatSaver = listSaver<OpenChat?, Any?>(
    save = { chat ->
        if (chat == null) {
            // An empty list stands for "no conversation open". Any non-null chat always saves five
            // entries.
            emptyList()
        } else {
            listOf(chat.chatId, chat.otherUserId, chat.title, chat.avatarUrl, chat.kind.name)
        }
    },
    restore = { restored ->
        if (restored.isEmpty()) {
            null
        } else {
            // The kind is saved by its enum name and rebuilt with valueOf, so renaming a ChatKind
            // constant changes what older saved state restores to.
            OpenChat(
                chatId = restored[0] as Int?,
                otherUserId = restored[1] as Int?,
                title = restored[2] as String,
                avatarUrl = restored[3] as String?,
                kind = ChatKind.valueOf(restored[4] as String),
            )
        }
    },
)
