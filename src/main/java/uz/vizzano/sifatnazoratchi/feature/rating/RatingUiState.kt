package uz.vizzano.sifatnazoratchi.feature.rating

import java.time.LocalDate

import uz.vizzano.sifatnazoratchi.domain.chat.ContactProfile
import uz.vizzano.sifatnazoratchi.domain.rating.RatingEntry

/** Immutable screen state for the rating leaderboard. */
data class RatingUiState(
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val date: LocalDate = LocalDate.now(),
    val entries: List<RatingEntry> = emptyList(),
    /** Employee id whose card is expanded, if any. */
    val expandedEmployeeId: Int? = null,
    val error: String? = null,
    /** Profile shown in the profile modal. */
    val profile: ContactProfile? = null,
    val isProfileLoading: Boolean = false,
) {
    /** Top three for the podium. */
    val podium: List<RatingEntry> get() = entries.take(PodiumSize)

    /** Remaining ranks listed below the podium. */
    val rest: List<RatingEntry> get() = entries.drop(PodiumSize)
}
