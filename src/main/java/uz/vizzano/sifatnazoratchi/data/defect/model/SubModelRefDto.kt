/*
 * Serializable wrapper holding one optional nested submodel reference, null when the field is
 * absent.
 */
package uz.vizzano.sifatnazoratchi.data.defect.model

import kotlinx.serialization.Serializable

@Serializable
data class SubModelRefDto(
    val submodel: NamedRefDto? = null,
)
