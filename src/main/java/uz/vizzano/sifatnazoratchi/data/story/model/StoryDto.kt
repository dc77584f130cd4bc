package uz.vizzano.sifatnazoratchi.data.story.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id is required; media_type is "image" or "video", media_path may be relative.
 */
@Serializable
data class StoryDto(
    val id: Int,
    @SerialName("media_path") val mediaPath: String? = null,
    @SerialName("media_type") val mediaType: String? = null,
    val caption: String? = null,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("viewed_by_me") val viewedByMe: Boolean = false,
    @SerialName("views_count") val viewsCount: Int? = null,
    val reactions: List<StoryReactionDto> = emptyList(),
)
