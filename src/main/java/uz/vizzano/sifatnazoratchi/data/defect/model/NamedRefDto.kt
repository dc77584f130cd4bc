/*
 * Serializable id-and-name reference; either field missing from the input stays null.
 */
package uz.vizzano.sifatnazoratchi.data.defect.model

import kotlinx.serialization.Serializable

@Serializable
data class NamedRefDto(
    val id: Int? = null,
    val name: String? = null,
)
