/*
 * Serializable user reference pairing an optional id with an optional nested employee reference.
 */
package uz.vizzano.sifatnazoratchi.data.defect.model

import kotlinx.serialization.Serializable

@Serializable
data class UserRefDto(
    val id: Int? = null,
    val employee: EmployeeRefDto? = null,
)
