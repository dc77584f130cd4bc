/*
 * Runs a single chat screen. It loads the newest page of history, prepends older pages on request,
 * sends messages optimistically under negative temporary ids, and folds realtime events into one
 * ChatDetailUiState flow. `start` binds the chat, other-user and current-user ids once and
 * subscribes; later calls only refresh. A text moves through `onSend`, then `newPendingMessage`,
 * then `deliver`, and ends replaced by the server copy or marked Failed. Edits, deletes, reactions
 * and block toggles change state first and roll back on Failure. Outgoing typing signals are
 * throttled, incoming ones expire through per-name jobs, and `onCleared` sends a last typing:false
 * and unsubscribes.
 */
package uz.vizzano.sifatnazoratchi.feature.chat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import uz.vizzano.sifatnazoratchi.core.realtime.RealtimeClient
import uz.vizzano.sifatnazoratchi.core.realtime.RealtimeEvent
import uz.vizzano.sifatnazoratchi.data.chat.ChatRepository
import uz.vizzano.sifatnazoratchi.data.chat.ChatResult
import uz.vizzano.sifatnazoratchi.domain.chat.ChatMessage
import uz.vizzano.sifatnazoratchi.domain.chat.ContactProfile
import uz.vizzano.sifatnazoratchi.domain.chat.DeliveryStatus
import uz.vizzano.sifatnazoratchi.domain.chat.GroupMember
import uz.vizzano.sifatnazoratchi.domain.chat.MessageReaction
import uz.vizzano.sifatnazoratchi.domain.chat.MessageType
import uz.vizzano.sifatnazoratchi.domain.chat.ReplyPreview
import uz.vizzano.sifatnazoratchi.domain.chat.toProfile
import uz.vizzano.sifatnazoratchi.domain.work.userMessage

/**
 * Every screen change goes through `_state.update`, so coroutines that finish in any order each
 * apply their change to the latest state, not to a stale snapshot.
 */
@HiltViewModel
class ChatDetailViewModel @Inject constructor(
    internal val repository: ChatRepository,
    private val realtimeClient: RealtimeClient,
) : ViewModel() {

    internal val _state = MutableStateFlow(ChatDetailUiState())
    val state: StateFlow<ChatDetailUiState> = _state.asStateFlow()

    /**
     * Null while a new conversation has no server chat yet; `bindChatId` fills it after the first
     * successful send, and most actions return early until then.
     */
    internal var chatId: Int? = null
    internal var otherUserId: Int? = null
    internal var currentUserId: Int? = null
    /**
     * Decremented before each use, so temporary ids run -1, -2, -3…; all `id < 0` checks in this
     * class treat such messages as pending.
     */
    private var pendingCounter: Int = 0
    /**
     * Page number of the oldest loaded page. `load` resets it to 1, `onLoadMore` raises it only
     * after a successful fetch, and `refreshLatest` never touches it.
     */
    private var loadedPage: Int = 1
    private var loadJob: Job? = null
    private var stopTypingJob: Job? = null
    private var membersSearchJob: Job? = null
    /**
     * Picks `sendComplaintMessage` in `deliver`, but only while `chatId` is still null.
     */
    private var isComplaint: Boolean = false

    /**
     * Faqat birinchi chaqiruvda yuklaydi va obuna bo'ladi; keyingi chaqiruvlar
     * faqat so'nggi xabarlarni tortadi.
     */
    fun start(
        chatId: Int?,
        otherUserId: Int?,
        currentUserId: Int?,
        isComplaint: Boolean = false,
        isGroup: Boolean = false,
        isPersonal: Boolean = false,
    ) {
        // Setup runs only while both ids are unset. After the first call at least one is set, so
        // returning to the screen just fetches the latest page.
        if (this.chatId != null || this.otherUserId != null) {
            // Allaqachon ishga tushgan — so'nggi xabarlarni tortamiz.
            refreshLatest()
            return
        }
        this.chatId = chatId
        this.otherUserId = otherUserId
        this.currentUserId = currentUserId
        this.isComplaint = isComplaint
        // Group and personal flags go into state before any loading, so the screen mode is right
        // while history is still on its way.
        _state.update { it.copy(isGroup = isGroup, isPersonal = isPersonal) }

        if (chatId != null) {
            load(chatId)
            // Only groups check send permission; other chats keep the default `canSendToChat`.
            if (isGroup) loadSendPermission(chatId)
        } else {
            // Yangi suhbat — yuklanadigan tarix yo'q.
            _state.update { it.copy(isLoading = false, hasMore = false) }
        }
        // The collector starts even without a chat id, because its filter reads `chatId` on every
        // event and picks up an id bound later.
        observeRealtime()
        // Faqat shaxsiy (1:1) chatda "onlayn" holatini ko'rsatamiz.
        if (isPersonal) observePresence()
        // Real-time: bu chatning guruhiga obuna (id yo'q bo'lsa, keyin ishga tushadi).
        chatId?.let { realtimeClient.subscribeChat(it) }
    }

    /** Birinchi xabar bilan suhbat yaratilganda uning id'sini bog'laymiz. */
    private fun bindChatId(id: Int) {
        // Repeated binds of the same id do nothing, so the chat is subscribed only once per id.
        if (this.chatId == id) return
        this.chatId = id
        realtimeClient.subscribeChat(id)
    }

    private fun observeRealtime() {
        viewModelScope.launch {
            // `chatId` is read when each event arrives, not when the collector starts, so events
            // for a chat created by the first send get through.
            realtimeClient.events.filter { it.isChatScoped(chatId) }.collect { event -> handleRealtime(event) }
        }
    }

    /** Faqat bizning 1:1 suhbatdoshimiz onlayn/oflayn holati. */
    private fun observePresence() {
        viewModelScope.launch {
            realtimeClient.onlineUsers.collect { online ->
                val other = otherUserId
                // Recomputed on every emission of the online set; a null `otherUserId` always
                // shows offline.
                _state.update { it.copy(otherOnline = other != null && other in online) }
            }
        }
    }

    /**
     * Events that change message content re-fetch the newest page through `refreshLatest` instead
     * of applying their payload. Deletes, read marks and reactions patch the list in place.
     */
    internal fun handleRealtime(event: RealtimeEvent) {
        when (event) {
            is RealtimeEvent.MessageSent -> {
                // O'z xabarimiz allaqachon ro'yxatda — dublikat qo'shmaymiz.
                if (event.senderId != null && event.senderId == currentUserId) return
                // Our own send is skipped because `deliver` has already swapped the pending entry
                // for the server message; an event without a sender id still refreshes.
                refreshLatest()
            }
            is RealtimeEvent.MessageEdited -> refreshLatest()
            is RealtimeEvent.MessageDeleted -> _state.update { s ->
                s.copy(messages = s.messages.filterNot { it.id == event.messageId })
            }
            // Real-time: uzimiz yuborgan xabarlar o'qilganida ko'k qo'ymoq.
            is RealtimeEvent.MessageRead -> markRead(listOf(event.messageId), event.readCount)
            is RealtimeEvent.ChatRead -> markRead(event.messageIds, null)
            // Real-time: emoji reaksiya — bubble ostida jonli emoji.
            is RealtimeEvent.ReactionUpdated -> _state.update { s ->
                s.copy(messages = s.messages.map { m ->
                    if (m.id == event.messageId) m.copy(
                        reactions = event.reactions.map { r ->
                            MessageReaction(r.emoji, r.count, currentUserId != null && currentUserId in r.userIds)
                        },
                    ) else m
                })
            }
            // Real-time: kim yozayotgani ("...yozmoqda").
            is RealtimeEvent.UserTyping -> onTypingEvent(event)
            // Real-time: suhbat o'chirildi — chatni yopamiz.
            is RealtimeEvent.ChatDeleted -> _state.update { it.copy(chatDeleted = true) }
            // Real-time: guruh a'zoligi o'zgardi — so'nggi xabarlarni qayta tortamiz.
            is RealtimeEvent.MembershipChanged -> refreshLatest()
            // Real-time: qayta ulanishdan keyin — holatni qayta tortamiz.
            is RealtimeEvent.Resynced -> refreshLatest()
            else -> Unit
        }
    }

    /** O'qildi-belgisi: ko'rsatilgan id'lardagi o'z xabarlarini [isRead] qilamiz. */
    private fun markRead(messageIds: List<Int>, readCount: Int?) {
        // An empty id list returns before `update`, so no state is rebuilt.
        if (messageIds.isEmpty()) return
        val ids = messageIds.toSet()
        // Only our own messages are marked. For example, MessageRead(id 7, readCount 3) on our
        // message 7 sets isRead = true and readCount = 3. ChatRead passes null, which keeps each
        // message's current count.
        _state.update { s ->
            s.copy(messages = s.messages.map { m ->
                if (m.id in ids && m.isMine) m.copy(isRead = true, readCount = readCount ?: m.readCount) else m
            })
        }
    }

    /**
     * Yozayotganlar ro'yxatini yangilaydi. Eventda ism bo'lmasa — "yozmoqda"
     * ko'rsatilmaydi. Har ism uchun 5 soniyalik auto-expire timer.
     */
    private val typingJobs = mutableMapOf<String, Job>()

    /**
     * Each typing:true names a person for up to `TypingExpiryMs` unless another event arrives;
     * typing:false removes the name at once.
     */
    private fun onTypingEvent(event: RealtimeEvent.UserTyping) {
        if (event.userId != null && event.userId == currentUserId) return     // o'z typingimiz kerak emas
        val name = event.displayName.takeIf { it.isNotBlank() } ?: return
        // The old timer is cancelled first, so a fresh typing:true extends the window instead of
        // letting the earlier timer remove the name too soon.
        typingJobs.remove(name)?.cancel()
        if (event.isTyping) {
            _state.update { s ->
                if (name in s.typingNames) s else s.copy(typingNames = s.typingNames + name)
            }
            // The expiry job removes its own map entry once the name is gone, so the map only
            // holds names with a live timer.
            typingJobs[name] = viewModelScope.launch {
                delay(TypingExpiryMs)
                _state.update { it.copy(typingNames = it.typingNames - name) }
                typingJobs.remove(name)
            }
        } else {
            _state.update { it.copy(typingNames = it.typingNames - name) }
        }
    }

    /**
     * Yangi xabarlarni fonda tortamiz va **faqat qo'shamiz** — allaqachon ro'yxatda
     * borini almashtirmaymiz; paginatsiyada yuklangan eski xabarlar saqlanishi
     * uchun [loadedPage]=1 reset'i yo'q.
     */
    private fun refreshLatest() {
        // Without a chat id there is no history to fetch.
        val id = chatId ?: return
        viewModelScope.launch {
            // `page = null` asks for the newest page, the same request `load` makes.
            val result = repository.messages(id, page = null, currentUserId = currentUserId)
            // A failed refresh leaves the list untouched and skips `markChatRead`.
            if (result !is ChatResult.Success) return@launch
            _state.update { s ->
                val known = s.messages.map { it.id }.toSet()
                val incoming = result.data.filter { it.id !in known }
                // Server matn, tahrir, o'qilganlik va reaksiya holatini mavjud xabarlarga ko'chiramiz;
                // vaqtinchalik (manfiy id) xabarlar ro'yxat oxirida qoladi.
                val (optimistic, existing) = s.messages.partition { it.id < 0 }
                val byId = result.data.associateBy { it.id }
                val merged = existing.map { m ->
                    byId[m.id]?.let { fresh ->
                        m.copy(text = fresh.text, isEdited = fresh.isEdited, isRead = fresh.isRead, readCount = fresh.readCount, reactions = fresh.reactions)
                    } ?: m
                }
                // Returning the same state object when nothing changed leaves the flow as it is.
                if (incoming.isEmpty() && merged == existing) return@update s
                s.copy(messages = merged + incoming + optimistic)
            }
            // Ochiq chatda hammasi o'qildi.
            markChatRead()
        }
    }

    /** Composer matni o'zgardi — typing signal yuboramiz. */
    fun onDraftChange(value: String) {
        // Read before the update, so clearing a non-empty draft sends typing:false once and
        // clearing an already blank draft sends nothing.
        val wasBlank = _state.value.draft.isBlank()
        _state.update { it.copy(draft = value, actionError = null) }
        if (value.isBlank()) {
            stopTypingJob?.cancel()
            if (!wasBlank) sendTyping(false)
            return
        }
        sendTyping(true)
        stopTypingJob?.cancel()
        // Restarted on every keystroke, so typing:false goes out one second after the last change,
        // not after the first.
        stopTypingJob = viewModelScope.launch {
            // 1 soniya yozmasa — typing:false.
            delay(StopTypingDelayMs)
            sendTyping(false)
        }
    }

    /**
     * Zero means no typing:true has been sent since the last typing:false; `onCleared` relies on
     * this to decide whether a final false is needed.
     */
    private var lastTypingSentAt: Long = 0L

    private fun sendTyping(isTyping: Boolean) {
        // A new conversation with no chat id sends no typing signals.
        val id = chatId ?: return
        // Ortiqcha signal yubormaslik uchun 3 soniyalik throttle.
        when {
            isTyping -> {
                val now = System.currentTimeMillis()
                // Example: true sent at t=0, a true at t=2000 is dropped, a true at t=3000 goes
                // out. Because a false resets the stamp to 0, the next true after it is never
                // throttled.
                if (now - lastTypingSentAt < TypingThrottleMs) return
                lastTypingSentAt = now
            }
            else -> lastTypingSentAt = 0L
        }
        // Fire and forget: the result is ignored, and throttled or unbound calls never reach here.
        viewModelScope.launch { repository.sendTyping(id, isTyping) }
    }

    /** Reply bosildi — composerda reply chip ko'rsatiladi. */
    fun onReplySelect(message: ChatMessage) {
        // An own message without a sender name shows as "Siz", and a message without text uses its
        // type's placeholder. The action sheet closes.
        _state.update {
            it.copy(
                replyTo = ReplyPreview(
                    messageId = message.id,
                    senderName = message.senderName ?: if (message.isMine) "Siz" else null,
                    text = message.text ?: message.type.replyPlaceholder(),
                ),
                actionMessage = null,
            )
        }
    }

    fun onReplyCancel() {
        _state.update { it.copy(replyTo = null) }
    }

    fun onMessageLongPress(message: ChatMessage) {
        // Pending messages have no server id yet, so they get no action sheet.
        if (message.id < 0) return     // pending xabarga action yo'q (yuborilmagan)
        _state.update { it.copy(actionMessage = message) }
    }

    fun onActionsDismiss() {
        _state.update { it.copy(actionMessage = null) }
    }

    /** O'z xabarini tahrirlash: composerga matnini olib qo'yamiz, jo'natish [submitEdit] ga yo'naladi. */
    fun onEditStart(message: ChatMessage) {
        // Setting `editing` sends the next `onSend` to `submitEdit`; any reply chip is dropped
        // because an edit carries no reply.
        _state.update {
            it.copy(
                draft = message.text.orEmpty(),
                replyTo = null,
                actionMessage = null,
                editing = message,
            )
        }
    }

    fun onEditCancel() {
        _state.update { it.copy(draft = "", editing = null) }
    }

    /**
     * The message is removed at once. On Failure it is put back among the sent messages sorted by
     * id, with pending ones kept at the end. For example, sent [3, 5] plus pending [-1] become [3,
     * 4, 5, -1] when 4 is restored.
     */
    fun onDelete(message: ChatMessage) {
        // Optimistic: darhol olib tashlaymiz; xato bo'lsa qaytaramiz.
        _state.update { s ->
            s.copy(
                messages = s.messages.filterNot { it.id == message.id },
                actionMessage = null,
            )
        }
        viewModelScope.launch {
            val result = repository.deleteMessage(message.id)
            if (result is ChatResult.Failure) {
                _state.update { s ->
                    s.copy(
                        messages = s.messages.partition { it.id < 0 }.let { (pending, sent) -> (sent + message).sortedBy { it.id } + pending },
                        actionError = result.error.userMessage,
                    )
                }
            }
        }
    }

    /**
     * Emoji reaksiya toggle: o'zimizda darhol ko'rsatamiz (optimistic),
     * keyin serverga yuboramiz.
     */
    fun onReactionToggle(message: ChatMessage, emoji: String) {
        // Pending messages cannot be reacted to.
        if (message.isPending) return
        // The list's copy is read because the passed message may hold reactions that are out of
        // date; the passed one is used only if the message is no longer listed.
        val current = _state.value.messages.firstOrNull { it.id == message.id }?.reactions
            ?: message.reactions
        // Decides between removing our reaction on this emoji and adding it; `toggledLocally` also
        // clears our reaction from any other emoji.
        val alreadyMine = current.any { it.mine && it.emoji == emoji }
        _state.update { s ->
            s.copy(
                actionMessage = null,
                messages = s.messages.map { m ->
                    if (m.id == message.id) m.copy(reactions = current.toggledLocally(emoji, alreadyMine)) else m
                },
            )
        }
        viewModelScope.launch {
            val result = if (alreadyMine) {
                repository.removeReaction(message.id, currentUserId)
            } else {
                repository.react(message.id, emoji, currentUserId)
            }
            // On Failure the reactions go back to the snapshot taken before the toggle, which also
            // discards any realtime reaction update received in between.
            if (result is ChatResult.Failure) {
                // Xato bo'lsa — oldingi reaksiyalarni qaytaramiz.
                _state.update { s ->
                    s.copy(
                        messages = s.messages.map { m ->
                            if (m.id == message.id) m.copy(reactions = current) else m
                        },
                        actionError = result.error.userMessage,
                    )
                }
            }
        }
    }

    // ─── A'zolar ro'yxati (guruh tafsiloti) ─────────────────────────────

    /** A'zolar ro'yxatini ochadi va tortadi. */
    fun onMembersOpen() {
        // Members can only be listed for an existing chat. Opening resets the query and shows
        // loading before the first request.
        if (chatId == null) return
        _state.update { it.copy(membersOpen = true, membersLoading = true, membersQuery = "") }
        membersSearchJob?.cancel()
        membersSearchJob = viewModelScope.launch { loadMembers(null) }
    }

    fun onMembersDismiss() {
        // Cancels a pending or in-flight search; `loadMembers` also drops results that arrive
        // after the sheet is closed.
        membersSearchJob?.cancel()
        _state.update { it.copy(membersOpen = false) }
    }

    /** Qidiruv o'zgardi — 350 ms debounce bilan serverda qidiramiz. */
    fun onMembersSearch(query: String) {
        _state.update { it.copy(membersQuery = query) }
        membersSearchJob?.cancel()
        // Each change cancels the previous job, so a request goes out only after 350 ms without
        // typing, and a newer query also cancels an older request still in flight.
        membersSearchJob = viewModelScope.launch {
            delay(MembersSearchDebounceMs)
            loadMembers(query)
        }
    }

    /**
     * Xabar yozish ruxsatini tekshiradi (permissions.canSendMessage).
     * Faqat guruh suhbatida chaqiriladi.
     */
    private fun loadSendPermission(chatId: Int) {
        viewModelScope.launch {
            // The unfiltered member request is reused here only to read `myPermissions`.
            val result = repository.groupMembers(chatId, null)
            if (result is ChatResult.Success) {
                // If permissions or the flag are missing, canSendToChat stays at its current value.
                val canSend = result.data.myPermissions?.canSendMessage ?: return@launch
                _state.update { it.copy(canSendToChat = canSend) }
            }
        }
    }

    // Runs inside membersSearchJob, so a newer search cancels an older request still in flight.
    private suspend fun loadMembers(search: String?) {
        val id = chatId ?: return
        val result = repository.groupMembers(id, search)
        // A Failure gives an empty list and a count of 0 but still clears the loading flag.
        _state.update { s ->
            if (!s.membersOpen) return@update s
            s.copy(
                members = (result as? ChatResult.Success)?.data?.members.orEmpty(),
                membersLoading = false,
                membersCount = (result as? ChatResult.Success)?.data?.count ?: 0,
            )
        }
    }

    /** A'zoga bosildi — uning profilini ko'rsatamiz va bloklanganligini tekshiramiz. */
    fun onMemberProfileOpen(member: GroupMember) {
        // A member that cannot become a profile opens nothing. The local profile shows at once,
        // without a loading state.
        val fallback = member.toProfile() ?: return
        _state.update {
            it.copy(profile = fallback, isProfileLoading = false, isProfileBlocked = false, isMe = member.isMe)
        }
        // Your own profile needs no block check; for others the answer is applied only if the same
        // user's profile is still shown.
        if (!member.isMe) {
            viewModelScope.launch {
                val blocked = repository.isBlocked(member.userId)
                if (blocked is ChatResult.Success) {
                    _state.update { s ->
                        if (s.profile?.userId == member.userId) s.copy(isProfileBlocked = blocked.data) else s
                    }
                }
            }
        }
    }

    /** Xabar muallifiga bosildi — serverdan kontakt ma'lumotini olib ochadi. */
    fun onProfileOpen(name: String) {
        if (name.isBlank()) return
        // The loading flag and a reset block flag go up before the lookup; the previous profile
        // stays until the result replaces it.
        _state.update { it.copy(isProfileLoading = true, isProfileBlocked = false, isMe = false) }
        viewModelScope.launch {
            val found = repository.findContactByName(name)
            // Both a Failure and a lookup with no match leave `profile` null.
            val profile = (found as? ChatResult.Success)?.data?.toProfile()
            _state.update { it.copy(profile = profile, isProfileLoading = false) }
            // Bloklash holati ochilganda oldindan to'ldiriladi.
            val userId = profile?.userId ?: return@launch
            val blocked = repository.isBlocked(userId)
            if (blocked is ChatResult.Success) {
                _state.update { s ->
                    if (s.profile?.userId == userId) s.copy(isProfileBlocked = blocked.data) else s
                }
            }
        }
    }

    /** Profil oynasida bloklash/blokdan chiqarish. */
    fun onProfileBlockToggle(profile: ContactProfile) {
        // Flips at once. Success takes the server's value, Failure restores the old one, and both
        // are ignored once another profile is shown or the sheet is closed.
        val userId = profile.userId ?: return
        val next = !_state.value.isProfileBlocked
        _state.update { it.copy(isProfileBlocked = next) }     // optimistik
        viewModelScope.launch {
            when (val result = repository.setBlocked(userId, next)) {
                is ChatResult.Success -> _state.update { s ->
                    if (s.profile?.userId == userId) s.copy(isProfileBlocked = result.data) else s
                }
                is ChatResult.Failure -> _state.update { s ->
                    if (s.profile?.userId == userId) {
                        s.copy(isProfileBlocked = !next, actionError = result.error.userMessage)
                    } else s
                }
            }
        }
    }

    fun onProfileDismiss() {
        _state.update { it.copy(profile = null, isProfileBlocked = false, isMe = false) }
    }

    // ─── Forward ────────────────────────────────────────────────────────

    /** "Uzatish" bosildi — o'z suhbatlari ro'yxatini uzatish varaqasida ko'rsatamiz. */
    fun onForwardStart(message: ChatMessage) {
        // The sheet opens with the message before the chat list arrives; a Failure closes it and
        // shows the error.
        _state.update { it.copy(forwarding = message, actionMessage = null) }
        viewModelScope.launch {
            when (val result = repository.chats()) {
                is ChatResult.Success -> _state.update { s ->
                    // Hozirgi suhbatni manzil ro'yxatidan chiqaramiz.
                    s.copy(forwardChats = result.data.filterNot { it.id == chatId })
                }
                is ChatResult.Failure -> _state.update {
                    it.copy(forwarding = null, actionError = result.error.userMessage)
                }
            }
        }
    }

    fun onForwardDismiss() {
        _state.update { it.copy(forwarding = null, forwardChats = null) }
    }

    fun onForwardConfirm(targetChatId: Int) {
        // The message is read before the sheet state is cleared; the sheet closes before the
        // request, and a Success changes nothing on screen.
        val message = _state.value.forwarding ?: return
        _state.update { it.copy(forwarding = null, forwardChats = null) }
        viewModelScope.launch {
            when (val result = repository.forwardMessage(message.id, targetChatId)) {
                is ChatResult.Failure -> _state.update {
                    it.copy(actionError = result.error.userMessage)
                }
                else -> Unit
            }
        }
    }

    fun onRetry() {
        val id = chatId ?: return
        // Reloads from page 1 and replaces the whole list.
        load(id)
    }

    /** Yuqoriga scroll qilinganda eskiroq sahifa qo'shiladi. */
    fun onLoadMore() {
        val id = chatId ?: return
        val current = _state.value
        // Only one page load at a time, none during a full load, and none once the last page was
        // reached.
        if (current.isLoadingMore || !current.hasMore || current.isLoading) return
        _state.update { it.copy(isLoadingMore = true) }
        viewModelScope.launch {
            val nextPage = loadedPage + 1
            // Example: with `loadedPage` = 1, page 2 is requested. 30 results keep `hasMore`; 12
            // results mean that was the last page.
            when (val result = repository.messages(id, page = nextPage, currentUserId = currentUserId)) {
                is ChatResult.Success -> {
                    loadedPage += 1
                    _state.update { s ->
                        val known = s.messages.map { it.id }.toSet()
                        // Eskiroq xabarlarni ro'yxat boshiga qo'shamiz —
                        // 30 dan kam kelsa, bu oxirgi sahifa.
                        s.copy(
                            messages = result.data.filterNot { it.id in known } + s.messages,
                            isLoadingMore = false,
                            hasMore = result.data.size >= MessagePageSize,
                        )
                    }
                }
                is ChatResult.Failure -> _state.update { it.copy(isLoadingMore = false, hasMore = false) }
            }
        }
    }

    fun onSend() {
        val snapshot = _state.value
        // Yozish ruxsati yoki matn bo'lmasa yubormaymiz.
        if (!snapshot.canSend) return
        val text = snapshot.draft.trim()
        // An active edit takes priority: the draft becomes the new text and no new message is
        // created.
        snapshot.editing?.let { submitEdit(it, text); return }
        val reply = snapshot.replyTo
        // Draft and reply chip clear at once; the reply was captured in `snapshot` first.
        _state.update { it.copy(draft = "", replyTo = null, actionError = null) }
        // Yozib bo'ldi — typing:false yuboramiz.
        stopTypingJob?.cancel()
        sendTyping(false)
        val pending = newPendingMessage(text = text, reply = reply)
        // The pending message is added at the end, so it shows at once with Sending status.
        _state.update { it.copy(messages = it.messages + pending) }
        deliver(pending, text, reply?.messageId)
    }

    private fun submitEdit(message: ChatMessage, text: String) {
        // Optimistic — serverga chiqaramiz, xato bo'lsa qaytaramiz.
        _state.update { s ->
            s.copy(
                messages = s.messages.map { if (it.id == message.id) it.copy(text = text, isEdited = true) else it },
                draft = "",
                actionError = null,
                editing = null,
            )
        }
        // On Failure the original message object is restored as a whole, undoing both the new text
        // and the edited flag.
        viewModelScope.launch {
            val result = repository.editMessage(message.id, text, currentUserId)
            if (result is ChatResult.Failure) {
                _state.update { s ->
                    s.copy(
                        messages = s.messages.map { if (it.id == message.id) message else it },
                        actionError = result.error.userMessage,
                    )
                }
            }
        }
    }

    /** Yuborilmagan (Failed) xabarni qayta urinamiz. */
    fun onRetrySend(message: ChatMessage) {
        // Only Failed messages can be retried.
        if (message.delivery != DeliveryStatus.Failed) return
        _state.update { s ->
            s.copy(
                messages = s.messages.map {
                    // The entry keeps its temporary id, so `deliver` replaces it in place on
                    // success.
                    if (it.id == message.id) it.copy(delivery = DeliveryStatus.Sending) else it
                },
            )
        }
        deliver(message, message.text.orEmpty(), message.replyTo?.messageId)
    }

    /**
     * Xabar yuborishning yagona yo'li — suhbat turiga qarab to'g'ri API'ga yo'naltiradi.
     * Muvaffaqiyatli bo'lsa pending entry serverdan kelgan [ChatMessage] bilan
     * almashtiriladi. Xato bo'lsa — Failed, qayta yuborish mumkin.
     */
    private fun deliver(pending: ChatMessage, text: String, replyToId: Int?) {
        // The ids are captured before launching, but the success branch reads `chatId` again in
        // case another send has bound it meanwhile.
        val id = chatId
        val target = otherUserId
        viewModelScope.launch {
            // A known chat id takes priority, a complaint's included. Without one, a complaint's
            // first message files the complaint, else otherUserId starts the chat. Only sendText
            // receives replyToId.
            val result = when {
                id != null -> repository.sendText(id, text, replyToId, currentUserId = currentUserId)
                isComplaint -> repository.sendComplaintMessage(text)
                target != null -> repository.sendFirstText(target, text, currentUserId = currentUserId)
                else -> {
                    // With no chat, no complaint and no other user there is nowhere to send, so
                    // the message is marked Failed with a fixed reason.
                    markFailed(pending.id, reason = "Suhbatdosh aniqlanmadi")
                    return@launch
                }
            }
            when (result) {
                is ChatResult.Success -> {
                    // Birinchi yuborilganda server suhbat yaratadi — keyingi xabarlar
                    // oddiy chatId oqimiga o'tsin va real-time obuna bog'lansin.
                    if (chatId == null) result.data.chatId?.let(::bindChatId)
                    _state.update { s ->
                        s.copy(messages = s.messages.map {
                            // Matched by the temporary id. If that entry is no longer in the list,
                            // nothing is replaced.
                            if (it.id == pending.id) {
                                // Optimistic reply metadata saqlanadi — server javobida
                                // yo'q bo'lishi mumkin.
                                result.data.copy(
                                    replyTo = pending.replyTo ?: result.data.replyTo,
                                    delivery = DeliveryStatus.Sent,
                                )
                            } else it
                        })
                    }
                }
                is ChatResult.Failure -> markFailed(pending.id, result.error.userMessage)
            }
        }
    }

    /**
     * Sets the status and the error text together; the error stays until `onSendErrorShown` clears
     * it.
     */
    private fun markFailed(messageId: Int, reason: String) {
        _state.update { s ->
            s.copy(
                messages = s.messages.map {
                    if (it.id == messageId) it.copy(delivery = DeliveryStatus.Failed) else it
                },
                actionError = reason,
            )
        }
    }

    /**
     * Builds an own text message with the next negative id and a 24-hour time. The day label is
     * decided against the message that is currently last in the list.
     */
    private fun newPendingMessage(text: String, reply: ReplyPreview?): ChatMessage {
        val now = LocalDateTime.now()
        pendingCounter -= 1
        return ChatMessage(
            id = pendingCounter,
            chatId = chatId,
            type = MessageType.Text,
            text = text,
            fileUrl = null,
            senderId = currentUserId,
            senderName = null,
            senderAvatarUrl = null,
            isMine = true,
            isMasked = false,
            isForwarded = false,
            isRead = false,
            isEdited = false,
            readCount = 0,
            time = now.format(ClockFormatter),
            sentOn = now.toLocalDate(),
            dayLabel = null,
            replyTo = reply,
            storyRef = null,
            reactions = emptyList(),
            delivery = DeliveryStatus.Sending,
        ).withDayLabelIfNewDay(_state.value.messages.lastOrNull())
    }

    /** Oldingi xabar boshqa kunda bo'lsa, "Bugun" kun belgisini qo'yamiz. */
    private fun ChatMessage.withDayLabelIfNewDay(previous: ChatMessage?): ChatMessage {
        // A message without a date is left unlabelled. An empty list gives a null previous
        // message, which never matches, so the first message gets "Bugun".
        val sentOn: LocalDate = this.sentOn ?: return this
        if (previous?.sentOn == sentOn) return this
        return copy(dayLabel = "Bugun")
    }

    fun onSendErrorShown() {
        _state.update { it.copy(actionError = null) }
    }

    /**
     * Cancelling the previous load makes a retry replace any earlier request still running.
     */
    private fun load(id: Int) {
        loadJob?.cancel()
        _state.update { it.copy(isLoading = true, errorMessage = null) }
        loadedPage = 1
        loadJob = viewModelScope.launch {
            when (val result = repository.messages(id, page = null, currentUserId = currentUserId)) {
                is ChatResult.Success -> {
                    // The fetched page replaces the whole list, including any pending entries. A
                    // full page of 30 leaves `hasMore` set, so when exactly 30 messages exist one
                    // extra page request returns fewer and then clears it.
                    _state.update {
                        it.copy(
                            isLoading = false,
                            messages = result.data,
                            errorMessage = null,
                            hasMore = result.data.size >= MessagePageSize,
                        )
                    }
                    // Suhbat ochildi — hammasi o'qildi (serverda ham belgilaymiz).
                    markChatRead()
                }
                is ChatResult.Failure -> _state.update {
                    it.copy(isLoading = false, errorMessage = result.error.userMessage)
                }
            }
        }
    }

    /**
     * `viewModelScope` is already cancelled at this point, so the final typing:false runs on its
     * own scope and its errors are swallowed.
     */
    override fun onCleared() {
        // Suhbatni yopganda o'zimizning "yozmoqda" signalimiz qolib ketmasin — tozalab yuboramiz.
        val id = chatId
        // A positive stamp means the last signal sent was typing:true, so only then is a closing
        // false needed.
        if (id != null && lastTypingSentAt > 0) {
            // ViewModel tashqarisida yangi coroutine kerak — viewModelScope cancel bo'lgandan keyin ishlamaydi.
            CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
                runCatching { repository.sendTyping(id, false) }
            }
        }
        // Real-time: chatdan chiqib ketdik — obunani yopamiz.
        id?.let(realtimeClient::unsubscribeChat)
        super.onCleared()
    }

    // ─── O'qildi ────────────────────────────────────────────────────────

    /** Ochiq chatni serverda "o'qildi" deb belgilaymiz. */
    private fun markChatRead() {
        // Fire and forget; the server result is not checked.
        val id = chatId ?: return
        viewModelScope.launch { repository.markChatRead(id) }
    }
}

/**
 * Quiet time before a member search request is sent.
 */
private const val MembersSearchDebounceMs = 350L

/**
 * A fetched page this size or larger is taken to mean older messages may exist.
 */
private const val MessagePageSize = 30

/**
 * Minimum gap between two typing:true signals.
 */
private const val TypingThrottleMs = 3_000L

/**
 * Quiet time after the last draft change before typing:false is sent.
 */
private const val StopTypingDelayMs = 1_000L

/** Keep-alive bo'lmasa typing 5 soniyadan keyin avtomatik tozalanadi. */
private const val TypingExpiryMs = 5_000L

/**
 * 24-hour hours and minutes, used for the time shown on pending messages.
 */
internal val ClockFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm")

/**
 * First strips our reaction from every emoji: it decrements the count and drops entries that reach
 * zero. When adding, it then increments the target emoji or appends it. Example: [👍 2 mine, ❤️ 1]
 * and adding ❤️ gives [👍 1, ❤️ 2 mine]. Removing 👍 from [👍 1 mine] gives [].
 */
internal fun List<MessageReaction>.toggledLocally(
    emoji: String,
    removing: Boolean,
): List<MessageReaction> {
    val stripped = mapNotNull { existing ->
        when {
            !existing.mine -> existing
            // A count of 1 or less that was ours disappears instead of showing zero.
            existing.count - 1 <= 0 -> null
            else -> existing.copy(count = existing.count - 1, mine = false)
        }
    }
    if (removing) return stripped
    val match = stripped.find { it.emoji == emoji }
    return if (match != null) {
        stripped.map { existing ->
            if (existing.emoji == emoji) {
                existing.copy(count = existing.count + 1, mine = true)
            } else {
                existing
            }
        }
    } else {
        stripped + MessageReaction(emoji = emoji, count = 1, mine = true)
    }
}

/**
 * Used when a replied-to message has no text; because `when` is an expression, each new
 * MessageType needs a branch here before the code compiles.
 */
fun MessageType.replyPlaceholder(): String =
    when (this) {
        MessageType.Image -> "Rasm"
        MessageType.Voice -> "Ovozli xabar"
        MessageType.System -> "Xizmat xabari"
        MessageType.Text -> "Xabar"
    }

/** Emoji offered as quick reactions. */
val QuickReactions: List<String> = listOf("👍", "❤️", "😂", "😮", "😢", "🙏")

/** Resynced concerns every chat; other events pass only when they carry this chat's id. */
internal fun RealtimeEvent.isChatScoped(chatId: Int?): Boolean =
    this is RealtimeEvent.Resynced || (this.chatId != null && this.chatId == chatId)
