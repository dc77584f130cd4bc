/*
 * Decodes a story reference where only id is required; the snake_case keys map to nullable fields,
 * and a missing expired reads as false.
 */
package uz.vizzano.sifatnazoratchi.data.chat.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class StoryRefDto(
    val id: Int,
    @SerialName("employee_id") val employeeId: Int? = null,
    @SerialName("media_path") val mediaPath: String? = null,
    @SerialName("media_type") val mediaType: String? = null,
    val expired: Boolean = false,
)
