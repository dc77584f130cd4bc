package uz.vizzano.sifatnazoratchi.feature.defectreport

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import uz.vizzano.sifatnazoratchi.data.work.WorkRepository
import uz.vizzano.sifatnazoratchi.domain.work.Employee
import uz.vizzano.sifatnazoratchi.domain.work.EmployeesResult
import uz.vizzano.sifatnazoratchi.domain.work.WriteResult
import uz.vizzano.sifatnazoratchi.domain.work.userMessage

/** Delay before a typed query triggers the employee search. */
private const val SearchDebounceMs = 400L

@HiltViewModel
class DefectReportViewModel @Inject constructor(
    private val repository: WorkRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(DefectReportUiState())
    val state: StateFlow<DefectReportUiState> = _state.asStateFlow()

    /**
     * Typed text goes through this flow so that only the debounced value triggers a search. The
     * visible query in state updates at once.
     */
    private val queryFlow = MutableStateFlow("")

    /** The running employee search; a newer search cancels it so stale results never win. */
    private var searchJob: Job? = null

    init {
        observeQuery()
        search(null)
    }

    /**
     * Called when the defect-report screen is opened. An in-flight submission is left
     * alone; otherwise a form that holds any input (pick, query, comment or error) is
     * reset and the empty search is run again so the list stays populated.
     */
    fun onScreenOpened() {
        val s = _state.value
        if (s.isSubmitting) return
        if (s.selectedEmployee == null && s.query.isBlank() &&
            s.comment.isBlank() && s.submitError == null
        ) return
        _state.value = DefectReportUiState()
        queryFlow.value = ""
        // The search runs directly because distinctUntilChanged would drop "" if it was also the
        // last debounced query.
        search(null)
    }

    private fun observeQuery() {
        viewModelScope.launch {
            queryFlow
                .debounce(SearchDebounceMs)
                .distinctUntilChanged()
                .collect { search(it) }
        }
    }

    fun onQueryChange(value: String) {
        _state.update { it.copy(query = value) }
        queryFlow.value = value
    }

    fun onEmployeeSelect(employee: Employee) {
        // Only the state query gets the name, not queryFlow, so picking an employee never starts a
        // new search.
        _state.update { it.copy(query = employee.name, selectedEmployee = employee, submitError = null) }
    }

    fun onEmployeeClear() {
        _state.update { it.copy(selectedEmployee = null, query = "") }
        queryFlow.value = ""
    }

    fun onCommentChange(value: String) {
        _state.update { it.copy(comment = value) }
    }

    /**
     * Submits the defect mark. [onSuccess] runs only after a successful write — never on failure.
     */
    fun onSubmit(
        orderId: Int,
        stageTarificationId: Int,
        imageJpeg: ByteArray,
        onSuccess: () -> Unit,
    ) {
        // Without a selected employee there is no worker id, so submit does nothing.
        val worker = _state.value.selectedEmployee ?: return
        if (_state.value.isSubmitting) return
        // Set before launching, so a second tap returns at the guard above instead of sending a
        // duplicate mark.
        _state.update { it.copy(isSubmitting = true, submitError = null) }
        viewModelScope.launch {
            when (val result = repository.markFail(
                orderId = orderId,
                stageTarificationId = stageTarificationId,
                employeeId = worker.id,
                description = _state.value.comment,
                imageJpeg = imageJpeg,
            )) {
                is WriteResult.Success -> {
                    // The fresh state also clears isSubmitting. The form is reset before onSuccess
                    // runs.
                    _state.value = DefectReportUiState()
                    queryFlow.value = ""
                    search(null)
                    onSuccess()
                }
                is WriteResult.Failure ->
                    _state.update {
                        it.copy(isSubmitting = false, submitError = result.error.userMessage)
                    }
            }
        }
    }

    private fun search(query: String?) {
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            _state.update { it.copy(isSearching = true, searchError = null) }
            // ensureActive drops the result of a search that a newer one has cancelled.
            when (val result = repository.employees(query).also { ensureActive() }) {
                is EmployeesResult.Success ->
                    _state.update { it.copy(isSearching = false, employees = result.data) }
                is EmployeesResult.Failure ->
                    _state.update {
                        // The list is cleared so old results are not shown beside the error.
                        it.copy(isSearching = false, employees = emptyList(), searchError = result.error.userMessage)
                    }
            }
        }
    }
}
