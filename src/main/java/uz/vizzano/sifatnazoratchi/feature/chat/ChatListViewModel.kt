/*
 * Drives the chat list screen and its two sheets through three separate StateFlows: the sectioned
 * chat list, the new-chat contact search and the anonymous complaint composer. Every list reload
 * goes through load(), which fetches all chats in one call and either shows the full spinner or
 * updates silently. load() runs at construction, on retry, on pull-to-refresh, on realtime events
 * and after a complaint is sent. Contact search keeps one job, and each new query cancels and
 * replaces it, so only the latest query can write results.
 */
package uz.vizzano.sifatnazoratchi.feature.chat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import uz.vizzano.sifatnazoratchi.core.format.formatPersonName
import uz.vizzano.sifatnazoratchi.core.realtime.RealtimeClient
import uz.vizzano.sifatnazoratchi.core.realtime.RealtimeEvent
import uz.vizzano.sifatnazoratchi.data.chat.ChatRepository
import uz.vizzano.sifatnazoratchi.data.chat.ChatResult
import uz.vizzano.sifatnazoratchi.domain.chat.ChatContact
import uz.vizzano.sifatnazoratchi.domain.chat.ChatKind
import uz.vizzano.sifatnazoratchi.domain.chat.ChatSummary
import uz.vizzano.sifatnazoratchi.domain.chat.toProfile
import uz.vizzano.sifatnazoratchi.domain.work.userMessage

/**
 * Wait after the last keystroke before the contacts request; only non-empty queries wait.
 */
private const val SearchDebounceMs = 350L
/**
 * Upper bound on complaint length, used by NewComplaintUiState.remaining and enforced by
 * truncation in onComplaintTextChange.
 */
const val ComplaintMaxLength = 4096

/**
 * Pause after each realtime-triggered reload; while it runs, conflate holds at most one pending
 * event.
 */
private const val ListRefreshDebounceMs = 500L

/**
 * Chatning ko'rsatiladigan nomi: shaxsiy chat nomi formatlanadi, nom bo'lmasa
 * chat turiga qarab zaxira nom qaytariladi.
 */
val ChatSummary.displayName: String
    get() = name?.let { if (kind == ChatKind.Personal) formatPersonName(it) else it }
        ?: when (kind) {
            // Used only when name is null. A non-null Group or Complaint name is shown as is, and
            // only Personal names go through formatPersonName.
            ChatKind.Personal -> "Nomsiz suhbat"
            ChatKind.Group -> "Guruh"
            ChatKind.Complaint -> "Anonim murojaat"
        }

@HiltViewModel
class ChatListViewModel @Inject constructor(
    private val repository: ChatRepository,
    private val realtimeClient: RealtimeClient,
) : ViewModel() {
    /**
     * Single source of list state; every write goes through update with copy, so coroutines that
     * change different fields don't overwrite each other.
     */
    private val _state = MutableStateFlow(ChatListUiState())
    val state: StateFlow<ChatListUiState> = _state.asStateFlow()

    /**
     * State of the new-chat sheet, replaced wholesale when the sheet is dismissed.
     */
    private val _newChat = MutableStateFlow(NewChatUiState())
    val newChat: StateFlow<NewChatUiState> = _newChat.asStateFlow()

    // Shikoyat yuborish oqimi (matn max 4096).
    private val _newComplaint = MutableStateFlow(NewComplaintUiState())
    val newComplaint: StateFlow<NewComplaintUiState> = _newComplaint.asStateFlow()

    /**
     * Latest contact-search coroutine, kept so that the next query or a dismiss can cancel it.
     */
    private var contactSearchJob: Job? = null

    /**
     * The first load shows the full spinner; after that, the realtime subscription keeps the list
     * current without one.
     */
    init {
        load()
        observeRealtime()
    }

    // Real vaqtdagi o'zgarishlarda (chat, a'zolik, o'chirish, xabar,
    // qayta sinxronlash) ro'yxatni jim yangilash.
    private fun observeRealtime() {
        // Events that arrive during the delay are dropped by conflate() except the latest, so a
        // burst of events triggers at most one extra reload after the first.
        viewModelScope.launch {
            // Collected for the ViewModel's whole lifetime; only events that can change the list
            // pass the filter below.
            realtimeClient.events
                .filter {
                    it is RealtimeEvent.ChatUpdated ||
                        it is RealtimeEvent.MembershipChanged ||
                        it is RealtimeEvent.ChatDeleted ||
                        it is RealtimeEvent.MessageSent ||
                        it is RealtimeEvent.Resynced
                }
                .conflate()
                .collect {
                    // Jim.
                    load(showLoading = false)
                    // Ketma-ket hodisalar ro'yxatni qayta-qayta yangilashi
                    // mumkin; kechikish ularni kamroq `chats()` chaqiriqlariga
                    // jamlaydi.
                    delay(ListRefreshDebounceMs)
                }
        }
    }

    /**
     * Switching tabs closes search and clears the query, so the new tab starts unfiltered. For
     * example, Personal with the query "ab", switched to Group, shows all groups.
     */
    fun onSectionSelect(section: ChatSection) {
        // Reselecting the current section returns early and keeps the open search and its query.
        if (section == _state.value.section) return
        _state.update { it.copy(section = section, searchOpen = false, query = "") }
    }

    fun onToggleSearch() {
        _state.update {
            // Closing the search also clears the query. Opening it keeps whatever query is already
            // there.
            if (it.searchOpen) it.copy(searchOpen = false, query = "") else it.copy(searchOpen = true)
        }
    }

    /**
     * Filtering is derived from query in ChatListUiState.visible, so typing triggers no reload.
     */
    fun onQueryChange(value: String) = _state.update { it.copy(query = value) }

    /**
     * Retry shows the full spinner and clears the shown error before fetching again.
     */
    fun onRetry() = load()

    // Pull-to-refresh.
    fun onRefresh() {
        // While a pull-to-refresh is running, further pulls are ignored. load() clears the flag on
        // both success and failure.
        if (_state.value.isRefreshing) return
        // isRefreshing drives the pull indicator, while showLoading = false keeps the full-screen
        // spinner off.
        _state.update { it.copy(isRefreshing = true) }
        load(showLoading = false)
    }

    // Sokin yangilanish (spinner yo'q).
    fun onSilentRefresh() = load(showLoading = false)

    // ── Yangi suhbat shiti ("Yangi suhbat" FAB) ────────────────────────────

    fun onNewChatOpen() {
        // Opening fetches contacts for an empty query at once, with no debounce; the sheet's
        // stored query is not read here.
        _newChat.update { it.copy(isVisible = true) }
        searchContacts("")
    }

    fun onNewChatDismiss() {
        // Cancel first, so a pending search cannot write its results into the fresh state.
        contactSearchJob?.cancel()
        // The fresh default state hides the sheet and clears the query, contacts, error and any
        // open profile in one write.
        _newChat.value = NewChatUiState()
    }

    fun onContactQueryChange(value: String) {
        _newChat.update { it.copy(query = value) }
        // Each keystroke restarts the search. For example, typing "a" then "ab" within 350 ms
        // cancels the "a" job during its delay, so only "ab" reaches the repository.
        searchContacts(value)
    }

    fun onContactProfileOpen(contact: ChatContact) {
        // A non-null profile shows the mini-profile, and onContactProfileDismiss sets it back to
        // null to hide it.
        _newChat.update { it.copy(profile = contact.toProfile()) }
    }

    fun onContactProfileDismiss() {
        _newChat.update { it.copy(profile = null) }
    }

    fun onNewComplaintOpen() {
        // Opening always starts from a fresh state, with no earlier text, error or sending flag.
        _newComplaint.value = NewComplaintUiState(isVisible = true)
    }

    fun onNewComplaintDismiss() {
        // Dismiss resets every field, isSending included.
        _newComplaint.value = NewComplaintUiState()
    }

    fun onComplaintTextChange(value: String) {
        // Longer input is cut to 4096 characters. Any error is cleared as soon as the user edits.
        _newComplaint.update { it.copy(text = value.take(ComplaintMaxLength), error = null) }
    }

    fun onComplaintSend() {
        // Snapshot taken before isSending flips, so the text checked by canSend is the text that
        // gets sent.
        val current = _newComplaint.value
        // Blocks blank text and repeated taps while a send is in flight.
        if (!current.canSend) return
        _newComplaint.update { it.copy(isSending = true, error = null) }
        // The send runs in viewModelScope, so it keeps going after the sheet state changes and
        // stops only when the ViewModel is cleared.
        viewModelScope.launch {
            // Sends the text captured before the send started, with whitespace trimmed.
            val result = repository.sendComplaint(current.text.trim())
            when (result) {
                is ChatResult.Success -> {
                    // Resetting to the default state also closes the sheet, because isVisible becomes
                    // false.
                    _newComplaint.value = NewComplaintUiState()
                    // Asosiy ro'yxat jim yangilansin.
                    load(showLoading = false)
                }
                is ChatResult.Failure -> _newComplaint.update {
                    // Clearing isSending re-enables the send button for a retry; the typed text
                    // stays in place.
                    it.copy(isSending = false, error = result.error.userMessage)
                }
            }
        }
    }

    // Bo'sh bo'lmagan so'rov uchun debounce (~0,35 s). Yangi qidiruv
    // boshlansa, eski chaqiriq bekor qilinadi.
    private fun searchContacts(query: String) {
        // Only the newest search may run, so the previous job is cancelled whether it is still
        // waiting or already requesting.
        contactSearchJob?.cancel()
        // The spinner is shown during the debounce wait too, not only during the request.
        _newChat.update { it.copy(isLoading = true, error = null) }
        // The job is stored at once, so the next call, or onNewChatDismiss, can cancel it before
        // it finishes.
        contactSearchJob = viewModelScope.launch {
            // An empty query, as when the sheet opens, is sent with no delay.
            if (query.isNotEmpty()) delay(SearchDebounceMs)
            // A search cancelled during the delay above never calls the repository for its query.
            when (val result = repository.contacts(query, null)) {
                is ChatResult.Success -> _newChat.update {
                    it.copy(
                        isLoading = false,
                        contacts = result.data.contacts,
                        error = null,
                    )
                }
                is ChatResult.Failure -> _newChat.update {
                    // On failure, results are cleared so that stale contacts are not shown next to
                    // the error.
                    it.copy(contacts = emptyList(), isLoading = false, error = result.error.userMessage)
                }
            }
        }
    }

    /**
     * Shared fetch used by every reload path. showLoading chooses between a full spinner with the
     * error cleared and a silent background update that leaves the current list and error on
     * screen.
     */
    private fun load(showLoading: Boolean = true) {
        if (showLoading) _state.update { it.copy(isLoading = true, error = null) }
        // Reloads are neither cancelled nor queued, so overlapping calls each apply their result
        // in the order they complete.
        viewModelScope.launch {
            when (val result = repository.chats()) {
                is ChatResult.Success -> {
                    _state.update {
                        // On success the whole chat list is replaced, and both loading flags and
                        // any earlier error are cleared.
                        it.copy(
                            isLoading = false,
                            isRefreshing = false,
                            error = null,
                            chats = result.data,
                        )
                    }
                }
                is ChatResult.Failure -> {
                    // The previous chats list is kept on failure. Only the error message is set.
                    _state.update {
                        it.copy(
                            isLoading = false,
                            isRefreshing = false,
                            error = result.error.userMessage,
                        )
                    }
                }
            }
        }
    }

}
