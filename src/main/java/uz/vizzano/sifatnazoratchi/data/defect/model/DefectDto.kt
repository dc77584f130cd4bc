package uz.vizzano.sifatnazoratchi.data.defect.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defect as returned by API.
 */
@Serializable
data class DefectDto(
    val id: Int,
    val image: String? = null,
    val description: String? = null,
    val status: String? = null,
    val type: String? = null,
    @SerialName("created_at") val createdAt: String? = null,
    val order: OrderRefDto? = null,
    @SerialName("created_by") val createdBy: UserRefDto? = null,
    val employee: EmployeeRefDto? = null,
    @SerialName("employee_id") val employeeId: Int? = null,
    @SerialName("fixed_employee") val fixedEmployee: EmployeeRefDto? = null,
    @SerialName("stage_tarification_id") val stageTarificationId: Int? = null,
    @SerialName("stage_tarification") val stageTarification: TarificationRefDto? = null,
    @SerialName("fail_tarification") val failTarification: TarificationRefDto? = null,
    @SerialName("employee_money_logs") val employeeMoneyLogs: List<MoneyLogDto> = emptyList(),
)
