package uz.vizzano.sifatnazoratchi.domain.work

data class OrderDetail(
    val orderId: Int,
    val orderName: String,
    val modelName: String?,
    val submodelName: String?,
    val quantity: Int,
    val status: OrderStatus,
    /** The raw status code, used as the label when [status] is Unknown. */
    val statusRawCode: String?,
    val earnedToday: Double,
    val earnedTotal: Double,
    val stages: List<QcStageDetail>,
) {
    /**
     * Uses the raw code, or an empty string, when status is Unknown.
     */
    val statusLabel: String
        get() = when (status) {
            OrderStatus.Unknown -> statusRawCode ?: ""
            else -> status.label
        }
}
