/*
 * Holds one page of employees; an absent data field decodes as an empty list.
 */
package uz.vizzano.sifatnazoratchi.data.work.model

import kotlinx.serialization.Serializable

@Serializable
data class EmployeePageDto(
    val data: List<EmployeeDto> = emptyList()
)
