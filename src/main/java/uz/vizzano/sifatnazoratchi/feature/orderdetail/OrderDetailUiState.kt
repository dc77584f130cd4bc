package uz.vizzano.sifatnazoratchi.feature.orderdetail

import uz.vizzano.sifatnazoratchi.domain.work.OrderDetail
import uz.vizzano.sifatnazoratchi.domain.work.QcStageDetail

/**
 * State of the order details screen.
 *
 *  - `selectedStageId` is kept as an ID rather than an object → after a
 *    refresh/reload it re-maps by ID to the fresh data.
 *  - `selectedStage` / `canSubmit` are computed from
 *    `detail + selectedStageId`; nothing is duplicated/stored.
 */
data class OrderDetailUiState(
    /** `true` until the detail response arrives. */
    val isLoading: Boolean = true,
    /** Screen is reloading after pull-to-refresh. `onRefresh` is suppressed if `true`. */
    val isRefreshing: Boolean = false,
    /**
     * Loaded order detail. `null` until the first successful load. Returned
     * as-is by the repository.
     */
    val detail: OrderDetail? = null,
    /**
     * tarificationId of the selected stage. `null` before loading or when the
     * loaded `detail.stages` is empty. Kept as an ID so a reload keeps the
     * same stage while it is still present.
     */
    val selectedStageId: Int? = null,
    /** Expanded state of the order info card. */
    val isInfoExpanded: Boolean = true,
    /** Loading error message (`userMessage`); `null` when there is none. */
    val error: String? = null,
    /** Whether the mark-as-good confirmation dialog is open. */
    val isGoodDialogOpen: Boolean = false,
    val isMarkingGood: Boolean = false,
    /** Error message of the mark-as-good operation (`userMessage`). */
    val markGoodError: String? = null,
) {
    /** Selected stage currently present in `detail.stages`. Derived data. */
    val selectedStage: QcStageDetail?
        get() = detail?.stages?.firstOrNull { it.tarificationId == selectedStageId }

    /** Enabled state of action buttons. `true` as long as a valid stage is selected. */
    val canSubmit: Boolean
        get() = selectedStage != null
}
