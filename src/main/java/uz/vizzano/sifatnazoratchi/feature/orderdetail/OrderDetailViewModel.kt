package uz.vizzano.sifatnazoratchi.feature.orderdetail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import uz.vizzano.sifatnazoratchi.data.work.WorkRepository
import uz.vizzano.sifatnazoratchi.domain.work.OrderDetailResult
import uz.vizzano.sifatnazoratchi.domain.work.WriteResult
import uz.vizzano.sifatnazoratchi.domain.work.userMessage

/**
 * Order details ViewModel (Unidirectional Data Flow):
 *  - Order `id` arrives via [start] (idempotent — the same id does not reload).
 *  - States are changed via `_state.update` with partial patches.
 *  - Write flow: open dialog → `repository.markGood` → `WriteResult.Success`
 *    closes the dialog and reloads; `Failure` → `err.userMessage` in the
 *    dialog.
 */
@HiltViewModel
class OrderDetailViewModel @Inject constructor(
    private val repository: WorkRepository,
) : ViewModel() {
    private val _state = MutableStateFlow(OrderDetailUiState())
    val state: StateFlow<OrderDetailUiState> = _state.asStateFlow()

    /** The order id of this screen. `null` until [start] is called. */
    private var orderId: Int? = null

    /** Sets the order id and loads it; calling again with the same id does nothing. */
    fun start(orderId: Int) {
        // Repeated calls with the same id do not reload. A new id keeps the old selectedStageId
        // until load checks it against the new stages.
        if (this.orderId != orderId) {
            this.orderId = orderId
            load()
        }
    }

    /** Selects a stage by its id; `selectedStage` is derived from it. */
    fun onStageSelect(tarificationId: Int) {
        _state.update { it.copy(selectedStageId = tarificationId) }
    }

    /** Expand/collapse of the order info card — only the flag is toggled. */
    fun onToggleInfo() {
        _state.update { it.copy(isInfoExpanded = !it.isInfoExpanded) }
    }

    /**
     * Pull-to-refresh: keep the current stage selection and reload the data.
     * Ignored while a refresh is already active.
     */
    fun onRefresh() {
        if (_state.value.isRefreshing) return
        _state.update { it.copy(isRefreshing = true) }
        load()
    }

    /** Retry after a loading error: clears the error and reloads. */
    fun onRetry() {
        _state.update { it.copy(isLoading = true, error = null) }
        load()
    }

    /** Opens the mark-as-good dialog when a stage is selected. */
    fun onGoodClick() {
        if (_state.value.selectedStage == null) return
        _state.update { it.copy(isGoodDialogOpen = true, markGoodError = null) }
    }

    /** Closes the dialog without operation — ignores signal while writing. */
    fun onGoodDismiss() {
        // Keeps the dialog open during a write so a Failure message has a dialog to appear in.
        if (_state.value.isMarkingGood) return
        _state.update { it.copy(isGoodDialogOpen = false, markGoodError = null) }
    }

    /**
     * Marks the selected stage as good. Ignored without a selected stage,
     * without an order id or while a write is already running.
     */
    fun onGoodConfirm() {
        // The stage is read once here, so changing the selection during the write does not change
        // what is marked.
        val stage = _state.value.selectedStage ?: return
        val id = orderId ?: return
        // Blocks a second confirm while a write is running, which would otherwise send markGood
        // twice.
        if (_state.value.isMarkingGood) return
        _state.update { it.copy(isMarkingGood = true, markGoodError = null) }
        viewModelScope.launch {
            when (val result = repository.markGood(orderId = id, stageTarificationId = stage.tarificationId)) {
                is WriteResult.Success -> {
                    // isLoading stays false, so the old detail remains visible while the reload
                    // runs.
                    _state.update { it.copy(isGoodDialogOpen = false, isMarkingGood = false) }
                    // Reload the order after a successful write.
                    load()
                }
                is WriteResult.Failure -> {
                    _state.update {
                        it.copy(
                            isMarkingGood = false,
                            markGoodError = result.error.userMessage,
                        )
                    }
                }
            }
        }
    }

    /** Reloads the order after a defect report. */
    fun onDefectReported() {
        load()
    }

    /**
     * Loads the order details. The selected stage is kept if it is still
     * among the new stages, otherwise the first stage is selected.
     */
    private fun load() {
        // Before start there is no id, so load does nothing.
        val id = orderId ?: return
        viewModelScope.launch {
            when (val result = repository.orderDetail(orderId = id)) {
                is OrderDetailResult.Success -> _state.update { current ->
                    val persistedStage = current.selectedStageId
                        ?.takeIf { wanted -> result.data.stages.any { it.tarificationId == wanted } }
                    // Keeps the selected stage only if its id is still present, otherwise picks
                    // the first stage. E.g. selected 7, new stages 3 and 5 → 3; no stages → null,
                    // so canSubmit is false.
                    current.copy(
                        isLoading = false,
                        isRefreshing = false,
                        detail = result.data,
                        selectedStageId = persistedStage ?: result.data.stages.firstOrNull()?.tarificationId,
                        error = null,
                    )
                }
                is OrderDetailResult.Failure -> _state.update {
                    // detail and selectedStageId are left as they were, so a failed refresh keeps
                    // showing earlier data next to the error.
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
