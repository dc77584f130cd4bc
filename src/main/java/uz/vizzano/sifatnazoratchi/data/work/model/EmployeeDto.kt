/*
 * Serializable employee record: only id is required, and any absent field decodes as null.
 */
package uz.vizzano.sifatnazoratchi.data.work.model

import kotlinx.serialization.Serializable

@Serializable
data class EmployeeDto(
    val id: Int,
    val name: String? = null,
    val position: String? = null,
    val img: String? = null,
    val group: EmployeeGroupDto? = null
)
