/*
 * Role record that kotlinx.serialization can encode and decode.
 */
package uz.vizzano.sifatnazoratchi.data.auth.model

import kotlinx.serialization.Serializable

/**
 * A missing description key decodes as null through its default.
 */
@Serializable
data class RoleDto(
    val id: Int,
    val name: String,
    val description: String? = null
)
