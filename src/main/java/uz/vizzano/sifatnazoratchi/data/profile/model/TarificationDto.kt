/*
 * Serializable tarification record; every field is nullable and defaults to null, so missing JSON
 * keys decode without error.
 */
package uz.vizzano.sifatnazoratchi.data.profile.model

import kotlinx.serialization.Serializable

@Serializable
data class TarificationDto(
    val id: Int? = null,
    val name: String? = null,
    val code: String? = null,
    val second: String? = null,
    val summa: String? = null,
)
