/*
 * Describes one chat entry for kotlinx.serialization; only id must be present, and any other
 * missing field becomes null, or zero for newMessageCount.
 */
package uz.vizzano.sifatnazoratchi.data.chat.model

import kotlinx.serialization.Serializable

@Serializable
data class ChatDto(
    val id: Int,
    val name: String? = null,
    val image: String? = null,
    val message: String? = null,
    val newMessageCount: Int = 0,
    val time: String? = null,
    val type: String? = null,
    val otherUserId: Int? = null,
)
