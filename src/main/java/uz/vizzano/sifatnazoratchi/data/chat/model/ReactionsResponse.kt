/*
 * Wraps decoded ReactionDto entries; a missing reactions key yields an empty list.
 */
package uz.vizzano.sifatnazoratchi.data.chat.model

import kotlinx.serialization.Serializable

@Serializable
data class ReactionsResponse(
    val reactions: List<ReactionDto> = emptyList(),
)
