/*
 * Describes one employee's group of stories, parsed from snake_case JSON keys by
 * kotlinx.serialization.
 */
package uz.vizzano.sifatnazoratchi.data.story.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only employee_id must be present; any other missing key takes its default.
 */
@Serializable
data class StoryGroupDto(
    @SerialName("employee_id") val employeeId: Int,
    @SerialName("employee_name") val employeeName: String? = null,
    @SerialName("employee_img") val employeeImg: String? = null,
    @SerialName("has_unseen") val hasUnseen: Boolean = false,
    val stories: List<StoryDto> = emptyList(),
)
