/*
 * Serializable earnings record for one employee, with snake_case keys mapped through SerialName.
 */
package uz.vizzano.sifatnazoratchi.data.rating.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only employeeId lacks a default, so input without it fails to decode.
 */
@Serializable
data class TopEarnerDto(
    @SerialName("employee_id") val employeeId: Int,
    @SerialName("employee_name") val employeeName: String? = null,
    val image: String? = null,
    val group: String? = null,
    @SerialName("total_earned") val totalEarned: Double = 0.0,
    val works: List<TopEarnerWorkDto> = emptyList(),
)
