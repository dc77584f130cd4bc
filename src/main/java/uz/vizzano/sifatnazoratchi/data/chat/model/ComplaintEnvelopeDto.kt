/*
 * Pairs a chat id, read from the JSON key chat_id, with a message; either may be absent and then
 * is null.
 */
package uz.vizzano.sifatnazoratchi.data.chat.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ComplaintEnvelopeDto(
    @SerialName("chat_id") val chatId: Int? = null,
    val message: MessageDto? = null,
)
