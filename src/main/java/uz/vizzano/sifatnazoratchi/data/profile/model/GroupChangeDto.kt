/*
 * Holds one group change as old and new department and group values decoded from snake_case JSON
 * keys; all fields except id default to null when absent.
 */
package uz.vizzano.sifatnazoratchi.data.profile.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GroupChangeDto(
    val id: Int,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("old_department") val oldDepartment: NamedDto? = null,
    @SerialName("new_department") val newDepartment: NamedDto? = null,
    @SerialName("old_group") val oldGroup: NamedDto? = null,
    @SerialName("new_group") val newGroup: NamedDto? = null,
)
