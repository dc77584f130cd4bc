/*
 * Holds one salary change decoded by kotlinx.serialization; only id is required, and absent
 * snake_case fields decode as null.
 */
package uz.vizzano.sifatnazoratchi.data.profile.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SalaryChangeDto(
    val id: Int,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("old_salary") val oldSalary: String? = null,
    @SerialName("new_salary") val newSalary: String? = null
)
