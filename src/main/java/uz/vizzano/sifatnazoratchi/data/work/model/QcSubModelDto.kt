/*
 * Serializable pair of an optional id and a submodel reference, both null when absent.
 */
package uz.vizzano.sifatnazoratchi.data.work.model

import kotlinx.serialization.Serializable

@Serializable
data class QcSubModelDto(
    val id: Int? = null,
    val submodel: NamedRefDto? = null
)
