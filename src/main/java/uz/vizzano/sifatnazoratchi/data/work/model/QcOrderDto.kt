/*
 * Holds one order decoded by kotlinx.serialization, with its model and separate lists of good and
 * failed counts per stage.
 */
package uz.vizzano.sifatnazoratchi.data.work.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id is required; JSON missing other keys still decodes, giving null text, quantity 0 and
 * empty stage lists.
 */
@Serializable
data class QcOrderDto(
    val id: Int,
    val name: String? = null,
    val status: String? = null,
    val quantity: Int = 0,
    @SerialName("order_model") val orderModel: QcOrderModelDto? = null,
    @SerialName("good_by_stage") val goodByStage: List<QcStageStatDto> = emptyList(),
    @SerialName("fail_by_stage") val failByStage: List<QcStageFailDto> = emptyList(),
)
