/*
 * Decodes one story viewer record, mapping snake_case JSON keys onto camelCase properties.
 */
package uz.vizzano.sifatnazoratchi.data.story.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class StoryViewerDto(
    @SerialName("user_id") val userId: Int? = null,
    @SerialName("employee_id") val employeeId: Int? = null,
    val name: String? = null,
    val img: String? = null,
    @SerialName("viewed_at") val viewedAt: String? = null,
    val reaction: String? = null,
)
