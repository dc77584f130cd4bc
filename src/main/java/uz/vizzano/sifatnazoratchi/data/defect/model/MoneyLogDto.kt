/*
 * Serializable money log entry that nests an EmployeeRefDto; every field defaults to null, so
 * absent keys still decode.
 */
package uz.vizzano.sifatnazoratchi.data.defect.model

import kotlinx.serialization.Serializable

@Serializable
data class MoneyLogDto(
    val id: Int? = null,
    val amount: String? = null,
    val reason: String? = null,
    val status: String? = null,
    val employee: EmployeeRefDto? = null
)
