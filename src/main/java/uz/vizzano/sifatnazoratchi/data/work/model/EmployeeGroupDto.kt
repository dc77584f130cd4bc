/*
 * Serializable group nested in an employee; a missing name decodes as null.
 */
package uz.vizzano.sifatnazoratchi.data.work.model

import kotlinx.serialization.Serializable

@Serializable
data class EmployeeGroupDto(val name: String? = null)
