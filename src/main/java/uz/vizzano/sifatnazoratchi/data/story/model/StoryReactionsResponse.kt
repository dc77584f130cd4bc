/*
 * Decodes a story reactions payload; an absent reactions key yields an empty list.
 */
package uz.vizzano.sifatnazoratchi.data.story.model

import kotlinx.serialization.Serializable

@Serializable
data class StoryReactionsResponse(
    val reactions: List<StoryReactionDto> = emptyList(),
)
