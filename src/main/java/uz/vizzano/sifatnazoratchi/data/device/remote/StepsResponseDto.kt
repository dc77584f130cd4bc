/*
 * Serializable steps payload whose properties all have defaults, so absent JSON keys decode as
 * null, zero or an empty day list.
 */
package uz.vizzano.sifatnazoratchi.data.device.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class StepsResponseDto(
    @SerialName("employee_id")
    val employeeId: Int? = null,
    @SerialName("steps_total")
    val stepsTotal: Int = 0,
    @SerialName("distance_km")
    val distanceKm: Double = 0.0,
    val days: List<StepDayDto> = emptyList(),
)
