/*
 * Serializable reference with optional id, name and code; each missing field decodes to null.
 */
package uz.vizzano.sifatnazoratchi.data.defect.model

import kotlinx.serialization.Serializable

@Serializable
data class TarificationRefDto(
    val id: Int? = null,
    val name: String? = null,
    val code: String? = null,
)
