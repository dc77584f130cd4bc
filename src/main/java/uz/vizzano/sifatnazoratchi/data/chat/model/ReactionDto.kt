/*
 * One decoded reaction: JSON user_ids fills userIds, and any absent key takes its default.
 */
package uz.vizzano.sifatnazoratchi.data.chat.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReactionDto(
    val emoji: String? = null,
    val count: Int = 0,
    @SerialName("user_ids")
    val userIds: List<Int> = emptyList(),
)
