/*
 * Serializable wrapper that maps the sub_models JSON key to subModels; a missing key gives an
 * empty list.
 */
package uz.vizzano.sifatnazoratchi.data.defect.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OrderModelRefDto(
    @SerialName("sub_models") val subModels: List<SubModelRefDto> = emptyList(),
)
