package uz.vizzano.sifatnazoratchi.data.defect.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request payload to mark a defect fixed by the given employee and tarification.
 */
@Serializable
data class DefectFixRequest(
    @SerialName("quality_control_id") val qualityControlId: Int,
    @SerialName("fixed_employee_id") val fixedEmployeeId: Int,
    @SerialName("tarification_id") val tarificationId: Int,
)
