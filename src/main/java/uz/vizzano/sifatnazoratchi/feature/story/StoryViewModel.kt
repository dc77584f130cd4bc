/*
 * Keeps the story feed's UI state in one StateFlow and changes it in response to screen actions
 * and to live realtime events. Screen actions and server replies run in viewModelScope coroutines
 * that call the story or chat repositories and write their results back into that state. The
 * realtime collector started in init reloads the whole feed on some events and patches a single
 * story on others. Per-story patches go through updateStory, which only acts on the open group.
 * start must run first to set the user and employee ids that every repository call passes on.
 */
package uz.vizzano.sifatnazoratchi.feature.story

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import uz.vizzano.sifatnazoratchi.core.realtime.RealtimeClient
import uz.vizzano.sifatnazoratchi.core.realtime.RealtimeEvent
import uz.vizzano.sifatnazoratchi.core.storage.SeenStoryStore
import uz.vizzano.sifatnazoratchi.data.chat.ChatRepository
import uz.vizzano.sifatnazoratchi.data.chat.ChatResult
import uz.vizzano.sifatnazoratchi.data.story.StoryRepository
import uz.vizzano.sifatnazoratchi.data.story.StoryResult
import uz.vizzano.sifatnazoratchi.domain.story.Story
import uz.vizzano.sifatnazoratchi.domain.story.StoryGroup
import uz.vizzano.sifatnazoratchi.domain.story.StoryReaction
import uz.vizzano.sifatnazoratchi.domain.work.userMessage

/**
 * Hikoyalar tepasi — feed yuklash / avto-yangilash, yopish-ochish, "ko'rildi"
 * qayd etish, reaksiya qo'yish/o'chirish, o'chirish va ko'rishlarni yuklash boshqaruvi.
 */
@HiltViewModel
class StoryViewModel @Inject constructor(
    private val repository: StoryRepository,
    private val chatRepository: ChatRepository,
    private val seenStories: SeenStoryStore,
    private val realtime: RealtimeClient,
) : ViewModel() {

    /**
     * Every write goes through update, which retries its lambda atomically, so coroutines
     * finishing in any order do not overwrite each other's fields.
     */
    private val _state = MutableStateFlow(StoryUiState())
    val state: StateFlow<StoryUiState> = _state.asStateFlow()

    /**
     * Both ids stay null until start sets them, so a realtime reload arriving earlier passes a
     * null employee id to the repository.
     */
    private var currentEmployeeId: Int? = null
    private var currentUserId: Int? = null

    init {
        // Jonli hodisalar — hikoyalar tepasi avto-yangilanadi.
        viewModelScope.launch {
            // The collector lives as long as the ViewModel, and unhandled event types fall through
            // to the else branch.
            realtime.events.collect { event ->
                when (event) {
                    is RealtimeEvent.StoryCreated -> load()
                    is RealtimeEvent.StoryDeleted -> onRemoteDeleted(event.storyId)
                    is RealtimeEvent.StoryViewed -> onRemoteViewed(event)
                    is RealtimeEvent.StoryReactionUpdated -> onRemoteReaction(event)
                    // Qayta ulanish — hikoyalar tepasini to'liq qayta yuklaymiz.
                    is RealtimeEvent.Resynced -> load()
                    else -> Unit   // boshqa hodisalar bu yerda e'tiborsiz
                }
            }
        }
    }

    /** Yuklashni boshlaydi; foydalanuvchi/xodim hali o'rnatilmagan bo'lsagina ishlaydi. */
    fun start(userId: Int?, employeeId: Int?) {
        // The guard passes while both ids are null, so start(null, null) followed by start(5, 8)
        // still loads with 5 and 8.
        if (currentUserId != null || currentEmployeeId != null) return
        currentUserId = userId
        currentEmployeeId = employeeId
        load()
    }

    fun onRefresh() = load()

    private fun load() {
        viewModelScope.launch {
            // Success and failure both clear isLoading, and a failure keeps the previously loaded
            // groups.
            when (val result = repository.stories(currentEmployeeId)) {
                is StoryResult.Success -> {
                    // Mahalliy "ko'rilgan" to'plamda faqat joriy feed hikoyalarini qoldiramiz.
                    seenStories.keepOnly(result.data.flatMap { group -> group.stories.map { it.id } }.toSet())
                    // Seen marks come from the local store, not the server. For example, feed ids
                    // {1, 2, 3} with a stored set {2, 9} become {2} after keepOnly, and only story
                    // 2 shows as seen.
                    _state.update { it.copy(isLoading = false, error = null, groups = result.data.withLocalSeen(seenStories.seen.value)) }
                }
                is StoryResult.Failure -> _state.update { it.copy(isLoading = false, error = result.error.userMessage) }
            }
        }
    }

    /** Hikoyalarni bosilganda kengayadi/yig'iladi. */
    fun onExpandToggle() = _state.update { it.copy(expanded = !it.expanded) }

    /**
     * Opening only records the group; viewer screens read stories from openGroup.
     */
    fun onGroupOpen(group: StoryGroup) = _state.update { it.copy(openGroup = group) }
    fun onViewerClose() {
        _state.update { it.copy(openGroup = null, viewers = null) }
        // Clearing viewers too closes any open viewers panel along with the story viewer.
        load() // ko'rilgan holatlarni ham, yangi hikoyalarni ham qayta yuklaymiz
    }

    /**
     * Hikoya ko'rildi: mahalliy darhol belgilaymiz, keyin serverga yuboramiz va
     * qaytgan hikoya bilan holatni yangilaymiz.
     */
    fun onStoryShown(story: Story) {
        // The local mark is set before the request, so it stays even if the server call fails.
        seenStories.markSeen(story.id)
        viewModelScope.launch {
            // The refreshed story is applied only if it is still in the open group, because
            // updateStory ignores other stories.
            val result = repository.story(story.id, currentUserId)
            if (result is StoryResult.Success) {
                updateStory(result.data)
            }
        }
    }

    fun onReact(story: Story, emoji: String) {
        viewModelScope.launch {
            // The server's reaction list replaces the reactions on the caller's copy; all other
            // fields come from that copy.
            when (val result = repository.react(story.id, emoji, currentUserId)) {
                is StoryResult.Success -> updateStory(story.copy(reactions = result.data)) // server haqiqati
                is StoryResult.Failure -> Unit
            }
        }
    }

    /**
     * Same pattern as onReact, and a failure leaves the state untouched.
     */
    fun onReactionRemove(story: Story) {
        viewModelScope.launch {
            when (val result = repository.removeReaction(story.id, currentUserId)) {
                is StoryResult.Success -> updateStory(story.copy(reactions = result.data))
                is StoryResult.Failure -> Unit
            }
        }
    }

    fun onDelete(story: Story) {
        viewModelScope.launch {
            when (repository.delete(story.id)) {
                is StoryResult.Success -> {
                    // The viewer is closed before the reload so it never shows a deleted story.
                    _state.update { it.copy(openGroup = null) }
                    load()
                }
                is StoryResult.Failure -> Unit
            }
        }
    }

    fun onViewersOpen(story: Story) {
        // An empty list, not null, marks the panel as open while loading; null means closed.
        _state.update { it.copy(viewers = emptyList(), isViewersLoading = true, viewersError = null) }
        viewModelScope.launch {
            // The reply is checked against the current state, not the state at launch, so closing
            // during the request drops it.
            val result = repository.viewers(story.id)
            // Panel yopilgan bo'lsa (viewers == null), natija e'tiborsiz qoladi.
            _state.update { s ->
                if (s.viewers == null) s
                else when (result) {
                    is StoryResult.Success -> s.copy(isViewersLoading = false, viewers = result.data)
                    is StoryResult.Failure -> s.copy(isViewersLoading = false, viewersError = result.error.userMessage)
                }
            }
        }
    }

    fun onViewersClose() {
        // Setting viewers to null is also the signal that in-flight viewer loads check.
        _state.update { it.copy(viewers = null, isViewersLoading = false, viewersError = null) }
    }

    /**
     * Shu hikoyaga javob chat orqali yuboriladi; yuborilganini UI'ga bildiramiz.
     */
    fun onReply(story: Story, text: String) {
        val trimmed = text.trim()
        // Blank text is ignored after trimming (for example "   " returns), and a second send
        // while one is pending is dropped.
        if (trimmed.isEmpty() || _state.value.isReplySending) return
        _state.update { it.copy(error = null, isReplySending = true) }
        viewModelScope.launch {
            // A success sets replySent, and onReplySentShown must reset it before the next
            // confirmation can show.
            when (val result = chatRepository.sendStoryReply(story.id, trimmed, currentUserId)) {
                is ChatResult.Success -> _state.update { it.copy(isReplySending = false, replySent = true) }
                is ChatResult.Failure -> _state.update { it.copy(isReplySending = false, error = result.error.userMessage) }
            }
        }
    }

    /**
     * replySent stays true until this call, so the UI acknowledges it once.
     */
    fun onReplySentShown() = _state.update { it.copy(replySent = false) }

    fun onErrorShown() = _state.update { it.copy(error = null) }

    /** Tanlangan fayl va ixtiyoriy izoh bilan yangi hikoya yaratadi. */
    fun onCreate(uri: Uri, caption: String? = null) {
        // Any earlier error is cleared so only this upload's failure can appear.
        _state.update { it.copy(error = null, isUploading = true) }
        viewModelScope.launch {
            val result = repository.create(uri, caption)
            // isUploading is cleared before branching, so the spinner stops on both success and
            // failure.
            _state.update { it.copy(isUploading = false) }
            // On success the feed is reloaded to pick up the new story instead of inserting it
            // locally.
            when (result) {
                is StoryResult.Success -> load()
                is StoryResult.Failure -> _state.update { it.copy(error = result.error.userMessage) }
            }
        }
    }

    /** O'chirilgan hikoya — ko'rayotgan bo'lsa yopamiz, so'ng feedni qayta yuklaymiz. */
    private fun onRemoteDeleted(storyId: Int) {
        // The viewer is closed only when the deleted story belongs to the open group; the feed
        // reloads either way.
        if (_state.value.openGroup?.stories?.any { it.id == storyId } == true) {
            _state.update { it.copy(openGroup = null, viewers = null) }
        }
        load()
    }

    /** Jonli ko'rilgan hikoya — ko'rishlar hisobini yangilaymiz (ko'rish paneli ochiq bo'lsa, ro'yxat ham). */
    private fun onRemoteViewed(event: RealtimeEvent.StoryViewed) {
        // Events without a count, with no open group, or about a story outside the open group are
        // ignored; the feed catches up on the next load.
        val newCount = event.viewsCount ?: return
        val open = _state.value.openGroup ?: return
        val story = open.stories.firstOrNull { it.id == event.storyId } ?: return
        updateStory(story.copy(viewsCount = newCount))
        // Viewers are refetched only while the panel is open, and the write checks again that it
        // is still open.
        if (_state.value.viewers != null) {
            viewModelScope.launch {
                val result = repository.viewers(event.storyId)
                if (result is StoryResult.Success) {
                    _state.update { s -> if (s.viewers != null) s.copy(viewers = result.data) else s }
                }
            }
        }
    }

    /** Jonli reaksiya — serverdagi to'plamni ko'rsatamiz. */
    private fun onRemoteReaction(event: RealtimeEvent.StoryReactionUpdated) {
        val open = _state.value.openGroup ?: return
        val story = open.stories.firstOrNull { it.id == event.storyId } ?: return
        // Ownership is worked out from the event's userIds. For example, userIds [3, 7] with
        // currentUserId 7 gives mine = true, and a null user id always gives false.
        val updated = event.reactions.map {
            // mine is always false when no user id is set.
            StoryReaction(it.emoji, it.count, mine = currentUserId != null && currentUserId in it.userIds)
        }
        updateStory(story.copy(reactions = updated))
        // A reaction also refreshes the open viewers list, using the same open-panel check as
        // onRemoteViewed.
        if (_state.value.viewers != null) {
            viewModelScope.launch {
                val result = repository.viewers(event.storyId)
                if (result is StoryResult.Success) {
                    _state.update { s -> if (s.viewers != null) s.copy(viewers = result.data) else s }
                }
            }
        }
    }

    /** Bitta hikoyani yangi holati bilan almashtiradi — ham ochiq to'plamda, ham asosiy feedda. */
    private fun updateStory(updated: Story) {
        // Returning the unchanged state leaves groups as they are when the story is not in the
        // open group.
        _state.update { state ->
            val open = state.openGroup
            // Ochiq to'plamda shu hikoya bo'lmasa — holat o'zgarishsiz qoladi.
            if (open == null || open.stories.none { it.id == updated.id }) return@update state
            // Only the matching story in the open group is replaced; its siblings keep their
            // identity.
            val newOpen = open.copy(stories = open.stories.map { if (it.id == updated.id) updated else it })
            state.copy(
                groups = state.groups.map { g -> if (g.employeeId == newOpen.employeeId) newOpen else g },
                openGroup = newOpen,
            )
        }
    }
}
