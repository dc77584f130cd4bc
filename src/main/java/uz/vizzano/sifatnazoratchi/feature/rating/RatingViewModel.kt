package uz.vizzano.sifatnazoratchi.feature.rating

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.lifecycle.HiltViewModel

import java.time.LocalDate

import javax.inject.Inject

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import uz.vizzano.sifatnazoratchi.data.chat.ChatRepository
import uz.vizzano.sifatnazoratchi.data.chat.ChatResult
import uz.vizzano.sifatnazoratchi.data.rating.RatingRepository
import uz.vizzano.sifatnazoratchi.domain.chat.ChatContact
import uz.vizzano.sifatnazoratchi.domain.chat.ContactProfile
import uz.vizzano.sifatnazoratchi.domain.chat.toProfile
import uz.vizzano.sifatnazoratchi.domain.rating.RatingEntry
import uz.vizzano.sifatnazoratchi.domain.rating.RatingResult
import uz.vizzano.sifatnazoratchi.domain.work.userMessage

/**
 * Holds the rating leaderboard for a single day.
 *
 * Loads via `topEarners` whenever the selected day changes.
 */
@HiltViewModel
class RatingViewModel @Inject constructor(
    private val repository: RatingRepository,
    private val chatRepository: ChatRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(RatingUiState())
    val state: StateFlow<RatingUiState> = _state.asStateFlow()

    private var loadJob: Job? = null

    init {
        load(_state.value.date)
    }

    /** Selects a new day, refetching when it differs from the current one. */
    fun onDateSelect(date: LocalDate) {
        // Reselecting the shown day never refetches; onRetry and onRefresh cover that.
        if (date == _state.value.date) return
        changeDate(date)
    }

    /** Expands or collapses a card so only one card is open at a time. */
    fun onToggleExpand(employeeId: Int) {
        _state.update {
            it.copy(expandedEmployeeId = if (it.expandedEmployeeId == employeeId) null else employeeId)
        }
    }

    /**
     * Opens the profile dialog for a leaderboard row. Shows an instant fallback (name + avatar)
     * right away, then resolves the contact in the background.
     */
    fun onProfileOpen(entry: RatingEntry) {
        _state.update {
            it.copy(
                profile = ContactProfile(entry.employeeId, null, entry.name, entry.avatarUrl, null, null),
                isProfileLoading = true,
            )
        }
        viewModelScope.launch {
            // Any non-success result leaves the fallback name and avatar in place, but the loading
            // flag is still cleared below.
            val contact: ChatContact? = (chatRepository.findContactByEmployeeId(entry.employeeId, entry.name)
                    as? ChatResult.Success)?.data

            // The background lookup may finish after dismissal or after another row was opened;
            // comparing employee ids keeps that late result out.
            _state.update {
                // Skip the update if the user dismissed or switched profiles mid-flight.
                if (it.profile?.employeeId != entry.employeeId) it
                else it.copy(profile = contact?.toProfile() ?: it.profile, isProfileLoading = false)
            }
        }
    }

    /** Closes the profile dialog. */
    fun onProfileDismiss() {
        _state.update { it.copy(profile = null, isProfileLoading = false) }
    }

    /** Re-fetches the current day after showing a loading state, e.g. after an error. */
    fun onRetry() = load(_state.value.date)

    /** Pull-to-refresh the current day. */
    fun onRefresh() {
        // The flag is cleared only when the load finishes, so repeated pulls start one request at
        // a time.
        if (_state.value.isRefreshing) return
        _state.update { it.copy(isRefreshing = true) }
        load(_state.value.date, showLoading = false)
    }

    /** Switches the selected day and refetches it. */
    private fun changeDate(date: LocalDate) {
        _state.update {
            it.copy(
                date = date,
                // A different day has different earners, so drop any open card.
                expandedEmployeeId = null,
            )
        }
        load(date)
    }

    /**
     * Fetches the leaderboard for [date].
     *
     * Any in-flight request is cancelled first so rapid day-switching never surfaces a stale
     * result. [showLoading] gates the full-screen spinner so pull-to-refresh keeps the list
     * visible.
     */
    private fun load(date: LocalDate, showLoading: Boolean = true) {
        // Cancelling here makes only the latest call's coroutine own loadJob; a cancelled request
        // that has not yet returned never writes its day's entries.
        loadJob?.cancel()
        // A pull-to-refresh keeps the current error and list on screen until the new result
        // replaces them.
        if (showLoading) _state.update { it.copy(isLoading = true, error = null) }

        // Every result, success or failure, clears both isLoading and isRefreshing, so a refresh
        // cut short by a day switch still ends its indicator once the newer load finishes.
        loadJob = viewModelScope.launch {
            val result = repository.topEarners(date.format(ApiDateFormatter))
            _state.update {
                // On failure the list is emptied so entries from an earlier day never appear
                // beside an error for the selected one.
                when (result) {
                    is RatingResult.Success -> it.copy(
                        isLoading = false,
                        isRefreshing = false,
                        entries = result.entries,
                        error = null,
                    )
                    is RatingResult.Failure -> it.copy(
                        isLoading = false,
                        isRefreshing = false,
                        entries = emptyList(),
                        error = result.error.userMessage,
                    )
                }
            }
        }
    }
}
