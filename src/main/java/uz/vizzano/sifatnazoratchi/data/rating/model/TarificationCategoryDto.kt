/*
 * Serializable category record; id and name default to null when absent.
 */
package uz.vizzano.sifatnazoratchi.data.rating.model

import kotlinx.serialization.Serializable

@Serializable
data class TarificationCategoryDto(
    val id: Int? = null,
    val name: String? = null,
)
