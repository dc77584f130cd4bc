/*
 * Drives the defects screen: it keeps separate paged lists of unfixed and fixed defects and a
 * dialog for marking a defect fixed by a chosen employee. All screen data lives in one
 * DefectsUiState StateFlow, and every change goes through _state.update, with updateSection
 * rewriting only the section a filter maps to. Each section's search text and the dialog's
 * employee query feed debounced flows that start network requests. Each section's in-flight job is
 * kept in sectionJobs, so a newer first-page load cancels it. Init loads both first pages before
 * starting the query and push observers.
 */
package uz.vizzano.sifatnazoratchi.feature.defects

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import uz.vizzano.sifatnazoratchi.core.push.PushEventBus
import uz.vizzano.sifatnazoratchi.core.push.PushType
import uz.vizzano.sifatnazoratchi.data.defect.DefectRepository
import uz.vizzano.sifatnazoratchi.data.work.WorkRepository
import uz.vizzano.sifatnazoratchi.domain.defect.Defect
import uz.vizzano.sifatnazoratchi.domain.defect.DefectFilter
import uz.vizzano.sifatnazoratchi.domain.defect.DefectResult
import uz.vizzano.sifatnazoratchi.domain.work.Employee
import uz.vizzano.sifatnazoratchi.domain.work.EmployeesResult
import uz.vizzano.sifatnazoratchi.domain.work.WriteResult
import uz.vizzano.sifatnazoratchi.domain.work.userMessage

const val DefectsPrefetchDistance = 8
/**
 * Applies only to the employee search; section searches reload at any length, including empty.
 */
private const val MinSearchLength = 2
/**
 * Shared by the section-search and employee-search debounces.
 */
private const val SearchDebounceMs = 350L

@OptIn(FlowPreview::class)
@HiltViewModel
class DefectsViewModel @Inject constructor(
    private val repository: DefectRepository,
    private val workRepository: WorkRepository,
    private val pushEventBus: PushEventBus,
) : ViewModel() {
    private val _state = MutableStateFlow(DefectsUiState())
    val state: StateFlow<DefectsUiState> = _state.asStateFlow()

    /**
     * Xodim qidiruvi so'rovi — debounce (350ms), so'ng shu bitta Flow
     * orqali qidiriladi. Yangi so'rov kelsa eski inflight tarmoq so'rovini
     * bekor qilamiz (kechikkan javob yangisini qoplab yubormasin).
     */
    private val employeeQuery = MutableStateFlow("")
    /**
     * Latest employee-search request; cancelled before each new search and when the dialog is
     * dismissed.
     */
    private var searchJob: Job? = null
    /**
     * One trimmed query flow per filter; the untrimmed text is kept in the section state for
     * display.
     */
    private val sectionQueries = DefectFilter.entries.associateWith { MutableStateFlow("") }
    /**
     * Latest first-page or load-more job per section, kept so loadFirstPage can cancel it before
     * starting another.
     */
    private val sectionJobs = mutableMapOf<DefectFilter, Job?>()

    /**
     * Both sections are fetched up front, so the section query observers drop their initial empty
     * value to avoid a second load.
     */
    init {
        loadFirstPage(DefectFilter.Unfixed)
        loadFirstPage(DefectFilter.Fixed)
        observeEmployeeQuery()
        observeSectionQueries()
        observePush()
    }

    /**
     * QcFail push kelganda yangi brak Tuzatilmagan bo'limiga tushadi —
     * faqat shu bo'lim spinnersiz qayta yuklanadi.
     */
    private fun observePush() {
        // Reloading here also cancels any load-more running for the unfixed section.
        viewModelScope.launch {
            pushEventBus.events
                .filter { it.type == PushType.QcFail }
                .collect { loadFirstPage(DefectFilter.Unfixed, showLoading = false) }
        }
    }

    /**
     * Qidiruv lokal emas: so'rov serverga yuboriladi, shuning uchun brak
     * istalgan sahifada topiladi. Matn har bir bo'lim uchun alohida
     * saqlanadi — filter tab'lari orasida yo'qolmaydi.
     */
    fun onQueryChange(value: String) {
        val filter = _state.value.filter
        updateSection(filter) { it.copy(query = value) }
        // Because of the trim, edits that only add or remove outer spaces leave the StateFlow
        // value equal, so nothing reloads; e.g. "shim" to "shim ".
        sectionQueries.getValue(filter).value = value.trim()
    }

    @OptIn(FlowPreview::class)
    private fun observeSectionQueries() {
        sectionQueries.forEach { (filter, query) ->
            viewModelScope.launch {
                // debounce waits 350 ms of quiet; distinctUntilChanged skips a settled value equal
                // to the last one, e.g. "ab" to "abc" and back to "ab" within the window; drop(1)
                // discards the initial empty string.
                query
                    .debounce(SearchDebounceMs)
                    .distinctUntilChanged()
                    .drop(1)
                    .collect { loadFirstPage(filter) }
            }
        }
    }

    /** Bo'lim birinchi marta ochilganda bir marta yuklanadi (keyin cache). */
    fun onFilterSelect(filter: DefectFilter) {
        _state.update { it.copy(filter = filter) }
        val section = _state.value.section
        // A section that loaded successfully with zero items also passes this check, so it is
        // fetched again on each selection.
        if (section.items.isEmpty() && !section.isLoading && section.error == null) {
            loadFirstPage(filter)
        }
    }

    /**
     * Reloads the visible section with the centre spinner, clearing its error.
     */
    fun onRetry() = loadFirstPage(_state.value.filter)

    fun onRefresh() {
        // Blocks overlapping refreshes; the flag is cleared in loadFirstPage's finally block.
        if (_state.value.isRefreshing) return
        // Pull-to-refresh indikatori ishlatiladi — markazdagi spinner
        // ko'rsatilmaydi.
        _state.update { it.copy(isRefreshing = true) }
        loadFirstPage(_state.value.filter, showLoading = false, isRefresh = true)
    }

    /** Ro'yxat pastiga yetganda keyingi sahifa. */
    fun onLoadMore() {
        val filter = _state.value.filter
        val section = _state.value.run { if (filter == DefectFilter.Unfixed) unfixed else fixed }
        // Also blocks paging during a first-page load and after a failed page, since failure sets
        // hasMore to false.
        if (section.isLoading || section.isLoadingMore || !section.hasMore) return

        updateSection(filter) { it.copy(isLoadingMore = true) }
        sectionJobs[filter] = viewModelScope.launch {
            // Uses the section snapshot taken before launch, so page and query are those at the
            // moment of the call.
            when (val result = repository.defects(filter, section.page + 1, section.query.trim())) {
                is DefectResult.Success -> updateSection(filter) {
                    // Items already present are skipped by id, so an item returned again on a
                    // later page appears once.
                    val existingIds = it.items.mapTo(mutableSetOf()) { item -> item.id }
                    it.copy(
                        items = it.items + result.page.items.filter { item -> item.id !in existingIds },
                        page = result.page.page,
                        total = result.page.total,
                        hasMore = result.page.hasMore,
                        isLoadingMore = false,
                    )
                }
                is DefectResult.Failure -> updateSection(filter) {
                    // Paging stops until a first-page load resets hasMore; no error is shown for a
                    // failed page.
                    it.copy(isLoadingMore = false, hasMore = false)
                }
            }
        }
    }

    private fun loadFirstPage(
        filter: DefectFilter,
        showLoading: Boolean = true,
        isRefresh: Boolean = false,
    ) {
        // Cancels any running first-page or load-more job for this section, so a stale response
        // cannot overwrite the new one.
        sectionJobs[filter]?.cancel()
        updateSection(filter) {
            // Without the spinner, existing items and any earlier error stay visible until the
            // response arrives.
            if (showLoading) it.copy(isLoading = true, isLoadingMore = false, error = null)
            else it.copy(isLoadingMore = false)
        }
        // Read after the update and before launch, so the request uses the section's current query
        // text, trimmed.
        val query = section(filter).query.trim()
        sectionJobs[filter] = viewModelScope.launch {
            try {
                // On success, the item list is replaced entirely and paging resets to the returned
                // page.
                when (val result = repository.defects(filter, 1, query)) {
                    is DefectResult.Success -> updateSection(filter) {
                        it.copy(
                            items = result.page.items,
                            page = result.page.page,
                            total = result.page.total,
                            hasMore = result.page.hasMore,
                            isLoading = false,
                            isLoadingMore = false,
                            error = null,
                        )
                    }
                    is DefectResult.Failure -> updateSection(filter) {
                        // Items from the previous load are kept; only the error text is set.
                        it.copy(isLoading = false, isLoadingMore = false, error = result.error.userMessage)
                    }
                }
            } finally {
                // Runs on cancellation too, so a refresh superseded by another load still hides
                // the pull indicator.
                if (isRefresh) {
                    _state.update { it.copy(isRefreshing = false) }
                }
            }
        }
    }

    // region Tuzatildi — xodim tanlash

    fun onFixClick(defect: Defect) {
        // Opens a new dialog with empty search text and results.
        _state.update {
            it.copy(
                fixDialog = FixDialogState(
                    defect = defect,
                    selected = defect.employee?.let { current ->
                        // Tuzatgan o'zgarishi mumkin — faqat ism/avatar
                        // prefill uchun yetarli.
                        Employee(current.id, current.name, null, null, current.avatarUrl)
                    },
                ),
            )
        }
        // If the query was already empty, StateFlow emits nothing and no search runs.
        employeeQuery.value = ""
    }

    fun onFixDismiss() {
        // Dismissal is ignored while a confirmation request is in flight.
        if (_state.value.fixDialog?.isSubmitting == true) return
        _state.update { it.copy(fixDialog = null) }
        searchJob?.cancel()
        employeeQuery.value = ""
    }

    fun onFixQueryChange(value: String) {
        _state.update { state ->
            state.copy(fixDialog = state.fixDialog?.copy(query = value))
        }
        // The untrimmed text goes to the flow; searchEmployees does the trimming and the length
        // check.
        employeeQuery.value = value
    }

    @OptIn(FlowPreview::class)
    private fun observeEmployeeQuery() {
        viewModelScope.launch {
            // Unlike the section queries, there is no drop(1): the initial empty query reaches
            // searchEmployees, which only clears results.
            employeeQuery
                .debounce(SearchDebounceMs)
                .distinctUntilChanged()
                .collect { query -> searchEmployees(query) }
        }
    }

    /**
     * So'rov <2 belgi bo'lsa tarmoq so'rovi YUBORILMAYDI (ushlab qolingan
     * inflight bekor qilinib, ro'yxat tozalanadi).
     */
    internal fun searchEmployees(query: String) {
        searchJob?.cancel()
        val trimmed = query.trim()
        // e.g. " a " trims to "a", length 1, so results are cleared and no request is sent.
        if (trimmed.length < MinSearchLength) {
            _state.update {
                it.copy(fixDialog = it.fixDialog?.copy(results = emptyList(), isSearching = false))
            }
            return
        }
        _state.update { it.copy(fixDialog = it.fixDialog?.copy(isSearching = true)) }
        searchJob = viewModelScope.launch {
            when (val result = workRepository.employees(trimmed)) {
                is EmployeesResult.Success -> _state.update {
                    // fixDialog?.copy leaves a dismissed dialog null, so a late response cannot
                    // reopen it.
                    it.copy(fixDialog = it.fixDialog?.copy(results = result.data, isSearching = false))
                }
                is EmployeesResult.Failure -> _state.update {
                    it.copy(fixDialog = it.fixDialog?.copy(results = emptyList(), isSearching = false))
                }
            }
        }
    }

    fun onFixEmployeeSelect(employee: Employee) {
        _state.update { it.copy(fixDialog = it.fixDialog?.copy(selected = employee, submitError = null)) }
    }

    fun onFixSubmit() {
        // Each precondition returns silently; canSubmit does not check stageTarificationId, so an
        // enabled submit can still do nothing.
        val dialog = _state.value.fixDialog ?: return
        val employeeId = dialog.selected?.id ?: return
        val tarificationId = dialog.defect.stageTarificationId ?: return
        if (dialog.isSubmitting) return

        _state.update { it.copy(fixDialog = it.fixDialog?.copy(isSubmitting = true, submitError = null)) }
        viewModelScope.launch {
            // Uses the dialog snapshot taken at the call, not later state.
            when (val result = repository.confirmFix(dialog.defect.id, employeeId, tarificationId)) {
                is WriteResult.Success -> {
                    _state.update {
                        it.copy(
                            fixDialog = null,
                            message = "Brak to'g'irlangan deb belgilandi",
                        )
                    }
                    // Brak bu bo'limdan yo'qoladi — ikkala bo'lim ham
                    // serverdan qayta yuklanadi.
                    loadFirstPage(DefectFilter.Unfixed, showLoading = false)
                    // Both reloads keep current items visible and cancel any load already running
                    // in each section.
                    loadFirstPage(DefectFilter.Fixed, showLoading = false)
                }
                is WriteResult.Failure -> _state.update {
                    // The dialog stays open with its selection kept, so the user can submit again.
                    it.copy(fixDialog = it.fixDialog?.copy(isSubmitting = false, submitError = result.error.userMessage))
                }
            }
        }
    }

    fun onMessageShown() {
        // The message is one-shot: clearing it after display keeps it from being shown again.
        _state.update { it.copy(message = null) }
    }

    // endregion

    private fun section(filter: DefectFilter): DefectSectionState =
        _state.value.run { if (filter == DefectFilter.Unfixed) unfixed else fixed }

    /**
     * Unfixed maps to unfixed and the other filter to fixed, matching DefectsUiState.section.
     * update may run transform more than once when concurrent writes race, so it must have no side
     * effects.
     */
    private inline fun updateSection(
        filter: DefectFilter,
        transform: (DefectSectionState) -> DefectSectionState,
    ) {
        _state.update { state ->
            if (filter == DefectFilter.Unfixed) state.copy(unfixed = transform(state.unfixed))
            else state.copy(fixed = transform(state.fixed))
        }
    }
}
