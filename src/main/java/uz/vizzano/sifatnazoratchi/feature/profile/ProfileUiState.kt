package uz.vizzano.sifatnazoratchi.feature.profile

import java.time.YearMonth
import uz.vizzano.sifatnazoratchi.domain.activity.ActivitySummary
import uz.vizzano.sifatnazoratchi.domain.activity.BodyWeight
import uz.vizzano.sifatnazoratchi.domain.profile.Profile
import uz.vizzano.sifatnazoratchi.domain.profile.ProfilePhoto
import uz.vizzano.sifatnazoratchi.domain.work.SecondCheckReport

/**
 * The state starts as loading. The month defaults to the current month when first built, and
 * copy() keeps that month.
 */
data class ProfileUiState(
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val month: YearMonth = YearMonth.now(),
    val profile: Profile? = null,
    val openSection: ProfileSection? = null,
    val historyTab: HistoryTab = HistoryTab.Salary,
    /** «Bajarilgan ishlar» varaqasi guruhlash turi. */
    val workGrouping: WorkGrouping = WorkGrouping.Model,
    /** Ochiq guruh kaliti; ishlarda bir vaqtda faqat bittasi ochiladi. */
    val expandedWorkGroup: String? = null,
    val error: String? = null,
    val photos: List<ProfilePhoto> = emptyList(),
    /** Rasm-viewer ochiq bo'lsa, tanlangan rasm indeksi. */
    val viewerIndex: Int? = null,
    val photoBusy: Boolean = false,
    val photoError: String? = null,
    val editOpen: Boolean = false,
    val activity: ActivitySummary? = null,
    val activityLoading: Boolean = false,
    val activityError: String? = null,
    val weight: BodyWeight? = null,
    val weightDialogOpen: Boolean = false,
    val todaySteps: Int? = null,
    val secondChecks: SecondCheckReport? = null,
    val secondChecksLoading: Boolean = false,
    val secondChecksError: String? = null,
) {
    /**
     * Viewer uchun rasm ro'yxati. Backend foto beradigan bo'lsa — o'shalar,
     * aks holda alohida avatar rasm yo'q, balki avatar yagona slayd sifatida
     * ochiladi (id = [AvatarOnlyPhotoId]).
     */
    val viewerPhotos: List<ProfilePhoto>
        get() = photos.ifEmpty {
            // With no photos, the avatar URL becomes one virtual slide with id AvatarOnlyPhotoId;
            // if the profile or its avatar URL is null, the viewer list is empty. Non-empty photos
            // are returned unchanged, with no avatar slide added.
            profile?.avatarUrl?.let { listOf(ProfilePhoto(AvatarOnlyPhotoId, it, isPrimary = true)) }
                .orEmpty()
        }
}

/** Sozlamalar bo'limidagi tarix varaqalari. */
enum class HistoryTab(val label: String) {
    Salary("Maosh"),
    Groups("Guruh"),
}

/** «Bajarilgan ishlar» guruhlash turi; yorliq "… bo'yicha" shaklida ko'rsatiladi. */
enum class WorkGrouping(val label: String) {
    Model("Model"),
    Day("Kun"),
}
