/*
 * Serializable employee reference; null defaults let JSON missing any field still decode.
 */
package uz.vizzano.sifatnazoratchi.data.defect.model

import kotlinx.serialization.Serializable

@Serializable
data class EmployeeRefDto(
    val id: Int? = null,
    val name: String? = null,
    val img: String? = null
)
