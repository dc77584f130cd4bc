/*
 * Id and name pair; both default to null when missing from JSON.
 */
package uz.vizzano.sifatnazoratchi.data.profile.model

import kotlinx.serialization.Serializable

@Serializable
data class NamedDto(
    val id: Int? = null,
    val name: String? = null,
)
