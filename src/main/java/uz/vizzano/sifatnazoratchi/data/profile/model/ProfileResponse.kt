/*
 * Holds a user's profile as decoded from JSON by kotlinx.serialization, joining personal and job
 * fields with lists of work logs, attendances, salary payments, group changes and salary changes.
 */
package uz.vizzano.sifatnazoratchi.data.profile.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ProfileResponse(
    val id: Int,
    val name: String? = null,
    val username: String? = null,
    val phone: String? = null,
    val department: String? = null,
    val role: String? = null,
    val img: String? = null,
    val position: String? = null,
    val dutie: String? = null,
    @SerialName("payment_type") val paymentType: String? = null,
    val balance: String? = null,
    @SerialName("salary_visible") val salaryVisible: Boolean = true,
    val salary: String? = null,
    @SerialName("employee_tarification_logs")
    val tarificationLogs: List<ProfileWorkLogDto> = emptyList(),
    val attendances: List<AttendanceDto> = emptyList(),
    @SerialName("salary_payments") val salaryPayments: List<SalaryPaymentDto> = emptyList(),
    @SerialName("group_changes") val groupChanges: List<GroupChangeDto> = emptyList(),
    @SerialName("salary_changes") val salaryChanges: List<SalaryChangeDto> = emptyList()
)
