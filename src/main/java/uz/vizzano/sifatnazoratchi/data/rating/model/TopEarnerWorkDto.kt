/*
 * Describes one work entry of a top earner, decoded from JSON by kotlinx.serialization.
 */
package uz.vizzano.sifatnazoratchi.data.rating.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defaults let absent keys decode as null, or 0 for quantity.
 */
@Serializable
data class TopEarnerWorkDto(
    @SerialName("tarification_id") val tarificationId: Int? = null,
    @SerialName("tarification_category") val category: TarificationCategoryDto? = null,
    val operation: String? = null,
    val second: String? = null,
    val code: String? = null,
    val quantity: Int = 0,
    val earned: String? = null,
)
