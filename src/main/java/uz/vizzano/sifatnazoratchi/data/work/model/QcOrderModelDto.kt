/*
 * Decodable record of an order: an optional id, a model reference and its sub-models.
 */
package uz.vizzano.sifatnazoratchi.data.work.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing keys decode to defaults, so an absent sub_models key gives an empty list.
 */
@Serializable
data class QcOrderModelDto(
    val id: Int? = null,
    val model: NamedRefDto? = null,
    @SerialName("sub_models") val subModels: List<QcSubModelDto> = emptyList(),
)
