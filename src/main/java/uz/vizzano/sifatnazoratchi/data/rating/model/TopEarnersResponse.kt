/*
 * Decodes a date and its top_earners list from JSON; a missing list becomes empty.
 */
package uz.vizzano.sifatnazoratchi.data.rating.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TopEarnersResponse(
    val date: String? = null,
    @SerialName("top_earners") val topEarners: List<TopEarnerDto> = emptyList(),
)
