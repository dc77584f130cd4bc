/*
 * Describes one order as decoded from JSON, renaming the snake_case keys for earnings, model and
 * per-stage good and fail statistics to camelCase properties.
 */
package uz.vizzano.sifatnazoratchi.data.work.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id is required; a missing key falls back to null, zero or an empty list, so a partial
 * payload still decodes.
 */
@Serializable
data class QcOrderShowDto(
    val id: Int,
    val name: String? = null,
    val status: String? = null,
    val quantity: Int = 0,
    @SerialName("auth_employee_earnings") val earnings: QcEarningsDto? = null,
    @SerialName("order_model") val orderModel: QcOrderModelDto? = null,
    @SerialName("good_by_stage") val goodByStage: List<QcStageStatDto> = emptyList(),
    @SerialName("fail_by_stage") val failByStage: List<QcStageFailDto> = emptyList(),
)
