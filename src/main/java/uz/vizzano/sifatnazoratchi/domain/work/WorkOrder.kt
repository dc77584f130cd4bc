package uz.vizzano.sifatnazoratchi.domain.work

/**
 * One production order worked on this shift, with its QC [stages].
 */
data class WorkOrder(
    val orderId: Int,
    val name: String,
    val modelName: String?,
    val submodelName: String?,
    val quantity: Int,
    val status: OrderStatus,
    /** Raw order status code, shown as the caption when [status] is [OrderStatus.Unknown]. */
    val statusRawCode: String?,
    val stages: List<QcStage>,
) {
    /**
     * The human caption for this order's state: the label of [status], or, when [status] is
     * [OrderStatus.Unknown], the server's raw code from [statusRawCode] (empty if there is none).
     */
    val statusLabel: String
        get() = if (status == OrderStatus.Unknown) statusRawCode.orEmpty() else status.label
}
