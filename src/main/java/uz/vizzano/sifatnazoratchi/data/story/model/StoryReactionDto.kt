/*
 * Decodes one emoji reaction with its count and user ids from JSON; every field has a default, so
 * an empty object still decodes.
 */
package uz.vizzano.sifatnazoratchi.data.story.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class StoryReactionDto(
    val emoji:   String? = null,
    val count:   Int     = 0,
    @SerialName("user_ids") val userIds: List<Int> = emptyList(),
)
