/*
 * Carries one employee's earnings totals, decoded from JSON by kotlinx.serialization.
 */
package uz.vizzano.sifatnazoratchi.data.work.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing fields decode to these defaults: zero earnings, and a null id and date.
 */
@Serializable
data class QcEarningsDto(
    @SerialName("employee_id") val employeeId: Int? = null,
    @SerialName("total_earned") val totalEarned: Double = 0.0,
    @SerialName("today_earned") val todayEarned: Double = 0.0,
    val date: String? = null
)
