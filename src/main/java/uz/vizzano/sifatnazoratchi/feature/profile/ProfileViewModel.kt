/*
 * Keeps one ProfileUiState flow for the profile screen and fills it from four sources: the profile
 * repository (profile and gallery), the activity repository (today's steps, monthly activity,
 * weight), the work repository (second-check report) and the token store (saved avatar). Month
 * changes, section opening and refresh each start the matching loaders. load, loadActivity and
 * loadSecondChecks each cancel their previous job, so only the latest request writes its result.
 * Photo actions run one at a time, replace the photo list with the returned one, and then reload
 * the profile silently. The gallery needs employeeId, so it is fetched only once a profile is in
 * state.
 */
package uz.vizzano.sifatnazoratchi.feature.profile

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import uz.vizzano.sifatnazoratchi.core.storage.TokenStore
import uz.vizzano.sifatnazoratchi.data.device.ActivityRepository
import uz.vizzano.sifatnazoratchi.data.profile.ProfileRepository
import uz.vizzano.sifatnazoratchi.data.work.WorkRepository
import uz.vizzano.sifatnazoratchi.domain.activity.ActivityResult
import uz.vizzano.sifatnazoratchi.domain.activity.BodyWeight
import uz.vizzano.sifatnazoratchi.domain.profile.PhotoResult
import uz.vizzano.sifatnazoratchi.domain.profile.ProfileResult
import uz.vizzano.sifatnazoratchi.domain.work.SecondCheckResult
import uz.vizzano.sifatnazoratchi.domain.work.userMessage

/** "Avatar-only" virtual foto id-si. */
const val AvatarOnlyPhotoId = -1

/** API sanalarining formati (`yyyy-MM-dd`). */
internal val ApiDateFormatter: DateTimeFormatter = DateTimeFormatter.ISO_LOCAL_DATE

/**
 * Every state write goes through _state.update, which copies from the latest value, so coroutines
 * from different loaders change their own fields without overwriting each other's.
 */
@HiltViewModel
class ProfileViewModel @Inject constructor(
    private val repository: ProfileRepository,
    private val activityRepository: ActivityRepository,
    private val workRepository: WorkRepository,
    private val tokenStore: TokenStore,
) : ViewModel() {

    /**
     * The defaults start with isLoading true and the current month, so the screen shows a spinner
     * before init's first load finishes.
     */
    private val _state = MutableStateFlow(ProfileUiState())
    val state: StateFlow<ProfileUiState> = _state.asStateFlow()

    /**
     * One job per loader, cancelled before each restart, so a slow response for an earlier month
     * cannot overwrite a newer one.
     */
    private var loadJob: Job? = null
    private var activityJob: Job? = null
    private var secondChecksJob: Job? = null

    init {
        load(_state.value.month)
        // Bugungi qadamlar — faollik bo'limi ochilishini kutmasdan fonda olinadi.
        loadTodaySteps()
        // Ikkinchi tekshiruv summasi — profilning o'zi bilan parallel yuklanadi.
        loadSecondChecks(_state.value.month)
    }

    /** Oyni tanlash — profil va (ochilgan bo'lsa) faollik qayta yuklanadi. */
    fun onMonthSelect(month: YearMonth) {
        // Picking the same month does nothing, so the open work group also stays open.
        if (month == _state.value.month) return
        // The month is stored before the loads start, so later reads of _state.value.month, as in
        // onRetry and onRefresh, use the new month.
        _state.update { it.copy(month = month, expandedWorkGroup = null) }
        load(month)
        // Activity is fetched only while its section is open; otherwise onOpenSection fetches it
        // later.
        if (_state.value.openSection == ProfileSection.Activity) loadActivity(month)
        // The second-check report reloads on every month change, whichever section is open.
        loadSecondChecks(month)
    }

    fun onOpenSection(section: ProfileSection) {
        _state.update { it.copy(openSection = section, expandedWorkGroup = null) }
        // Activity is fetched on every opening, even for an unchanged month, because loadActivity
        // keeps no cache.
        if (section == ProfileSection.Activity) loadActivity(_state.value.month)
        // Avval yuklab bo'lmagan summa bo'lim qayta ochilganda qayta so'raladi.
        if (section == ProfileSection.SecondCheck && _state.value.secondChecksError != null) {
            // A report that is loaded or still loading is kept; only an earlier failure triggers a
            // new request.
            loadSecondChecks(_state.value.month)
        }
    }

    fun onCloseSection() {
        // Only the section closes; expandedWorkGroup is cleared later, when a section opens.
        _state.update { it.copy(openSection = null) }
    }

    fun onHistoryTabSelect(tab: HistoryTab) {
        _state.update { it.copy(historyTab = tab) }
    }

    fun onWorkGroupingSelect(grouping: WorkGrouping) {
        _state.update { it.copy(workGrouping = grouping, expandedWorkGroup = null) }
    }

    fun onToggleWorkGroup(key: String) {
        _state.update {
            // Tapping the open key closes it and any other key replaces it, so at most one group
            // is expanded.
            it.copy(expandedWorkGroup = if (it.expandedWorkGroup == key) null else key)
        }
    }

    /**
     * Retry always shows the full loading state, unlike onRefresh.
     */
    fun onRetry() = load(_state.value.month)

    /** Kartochkalar saqlanib turadi, faqat indikator chiqadi. */
    fun onRefresh() {
        // Blocks overlapping refreshes. Only load's success or failure branch clears the flag, so
        // the photo, steps and second-check results do not end the indicator.
        if (_state.value.isRefreshing) return
        _state.update { it.copy(isRefreshing = true) }
        // With showLoading false, the old profile and any old error stay on screen until the
        // response arrives.
        load(_state.value.month, showLoading = false)
        // Uses the employeeId of the profile already in state; without a profile nothing is
        // fetched.
        loadPhotos()
        loadTodaySteps()
        loadSecondChecks(_state.value.month, showLoading = false)
    }

    // ── profil tahriri ──────────────────────────────────────────────────────
    fun onOpenEdit() = _state.update { it.copy(editOpen = true, photoError = null) }
    /**
     * photoError is shared by the edit sheet and the viewer, so opening or closing either one
     * clears it.
     */
    fun onCloseEdit() = _state.update { it.copy(editOpen = false, photoError = null) }

    // ── rasm galereyasi ──────────────────────────────────────────────────────

    /** Asosiy rasmga bosilganda to'liq ekran ochiladi. Rasmlar hali kelmagan
     * bo'lsa — ekran bo'sh ochilmaydi. */
    fun onOpenViewer() {
        val photos = _state.value.viewerPhotos
        if (photos.isNotEmpty()) {
            // indexOfFirst gives -1 when no photo is primary, and coerceAtLeast(0) then opens the
            // first one; for example, [a, b(primary)] opens 1 and [a, b] opens 0.
            val primary = photos.indexOfFirst { it.isPrimary }
            _state.update { it.copy(viewerIndex = primary.coerceAtLeast(0)) }
            return
        }
    }

    fun onCloseViewer() = _state.update { it.copy(viewerIndex = null, photoError = null) }
    /**
     * The index is stored as given, without checking it against the photo list.
     */
    fun onViewerPage(index: Int) = _state.update { it.copy(viewerIndex = index) }

    fun onAddPhoto(uri: Uri) =
        photoAction { repository.uploadPhoto(it, uri) }

    fun onDeletePhoto(photoId: Int) =
        photoAction { repository.deletePhoto(it, photoId) }

    fun onSetPrimaryPhoto(photoId: Int) =
        photoAction { repository.setPrimaryPhoto(it, photoId) }

    /** Barcha rasm amallarining markazi: natijadagi rasmlar to'g'ridan-to'g'ri
     * holatga yoziladi. */
    private fun photoAction(
        block: suspend (employeeId: Int) -> PhotoResult,
    ) {
        // Without a loaded profile there is no employeeId, so the action is dropped silently.
        val employeeId = _state.value.profile?.employeeId ?: return
        // Taps made while an action runs are ignored, not queued.
        if (_state.value.photoBusy) return
        _state.update { it.copy(photoBusy = true, photoError = null) }
        viewModelScope.launch {
            // photoBusy stays true until the suspend block returns Success or Failure.
            when (val result = block(employeeId)) {
                is PhotoResult.Success -> {
                    // viewerIndex is clamped to the new list: index 3 with three photos left
                    // becomes 2, and an empty list gives null, which closes the viewer.
                    _state.update {
                        it.copy(
                            photoBusy = false,
                            photos = result.photos,
                            // ko'rilayotgan rasm o'chirilgan bo'lsa — yoniga tushiladi
                            viewerIndex = it.viewerIndex?.takeIf { _ ->
                                result.photos.isNotEmpty()
                            }?.coerceAtMost(result.photos.lastIndex),
                        )
                    }
                    // Asosiy rasm avatarga ta'sir qiladi — profil jimgina qayta yuklanadi.
                    load(_state.value.month, showLoading = false)
                }
                is PhotoResult.Failure -> _state.update {
                    // On failure the current photos and viewer position stay as they are.
                    it.copy(photoBusy = false, photoError = result.error.userMessage)
                }
            }
        }
    }

    /** Galereya rasmlari fonda yuklanadi. */
    private fun loadPhotos() {
        val employeeId = _state.value.profile?.employeeId ?: return
        viewModelScope.launch {
            // A failure keeps the previous photos and only sets the message.
            when (val result = repository.photos(employeeId)) {
                is PhotoResult.Success ->
                    _state.update { it.copy(photos = result.photos, photoError = null) }
                is PhotoResult.Failure ->
                    _state.update { it.copy(photoError = result.error.userMessage) }
            }
        }
    }

    // ── tana vazni ───────────────────────────────────────────────────────────
    fun onWeightDialogOpen() = _state.update { it.copy(weightDialogOpen = true) }
    fun onWeightDialogDismiss() = _state.update { it.copy(weightDialogOpen = false) }

    /** Yangi vazn saqlanadi va dialog yopiladi. */
    fun onWeightSave(weight: BodyWeight?) {
        // The value is saved first, then mirrored into state; null is passed to the repository
        // unchanged.
        activityRepository.saveWeight(weight)
        _state.update { it.copy(weight = weight, weightDialogOpen = false) }
    }

    private fun loadTodaySteps() {
        viewModelScope.launch {
            val today = LocalDate.now()
            // Passing today as both start and end limits the query to a single day.
            val result = activityRepository.activity(today, today)
            // A failure is ignored, so todaySteps keeps its last value, which is null before any
            // success.
            if (result is ActivityResult.Success) {
                val steps = result.data.steps
                _state.update { it.copy(todaySteps = steps) }
            }
        }
    }

    private fun loadActivity(month: YearMonth) {
        activityJob?.cancel()
        // Vazn shu paytda repozitoriydan olinadi.
        _state.update {
            // Weight is re-read from the repository on each call, replacing the one in state; the
            // previous activity stays visible while loading.
            it.copy(activityLoading = true, activityError = null, weight = activityRepository.weight())
        }
        activityJob = viewModelScope.launch {
            // Covers the whole month, from day 1 to the month's last day, for example day 30 in a
            // 30-day month.
            val result = activityRepository.activity(month.atDay(1), month.atEndOfMonth())
            _state.update {
                // On failure the previous month's activity is kept next to the error.
                when (result) {
                    is ActivityResult.Success ->
                        it.copy(activityLoading = false, activity = result.data, activityError = null)
                    is ActivityResult.Failure ->
                        it.copy(activityLoading = false,
                            activityError = result.error.userMessage)
                }
            }
        }
    }

    private fun loadSecondChecks(month: YearMonth, showLoading: Boolean = true) {
        secondChecksJob?.cancel()
        _state.update {
            it.copy(
                // showLoading=false bo'lsa eski summa ekranda qoladi; aks holda
                // tozalanib, spinner ko'rsatiladi.
                secondChecks = if (showLoading) null else it.secondChecks,
                secondChecksLoading = showLoading,
                secondChecksError = null,
            )
        }
        secondChecksJob = viewModelScope.launch {
            when (val result = workRepository.secondChecks(month)) {
                is SecondCheckResult.Success ->
                    _state.update {
                        it.copy(secondChecksLoading = false, secondChecks = result.data)
                    }
                is SecondCheckResult.Failure ->
                    _state.update {
                        it.copy(
                            secondChecksLoading = false,
                            secondChecksError = result.error.userMessage,
                        )
                    }
            }
        }
    }

    private fun load(month: YearMonth, showLoading: Boolean = true) {
        loadJob?.cancel()
        if (showLoading) _state.update { it.copy(isLoading = true, error = null) }
        loadJob = viewModelScope.launch {
            // ISO_LOCAL_DATE produces yyyy-MM-dd strings for the first and last day of the month.
            val from = month.atDay(1).format(ApiDateFormatter)
            val to = month.atEndOfMonth().format(ApiDateFormatter)

            when (val result = repository.profile(from, to)) {
                is ProfileResult.Success -> {
                    // Both the loading and refreshing flags are cleared, which ends a
                    // pull-to-refresh started by onRefresh.
                    _state.update {
                        it.copy(
                            isLoading = false,
                            isRefreshing = false,
                            profile = result.profile,
                            error = null,
                        )
                    }
                    // Saqlangan avatar har muvaffaqiyatli yuklanishda yangilanadi.
                    tokenStore.updateAvatar(result.profile.avatarUrl)
                    // Galereya — profildan keyin, faqat rasmlar hali bo'lmasa.
                    if (_state.value.photos.isEmpty()) loadPhotos()
                }
                is ProfileResult.Failure -> _state.update {
                    // The previously loaded profile is kept; only the error message is set.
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
