/*
 * Decodes message_ids and count; missing keys become an empty list and zero.
 */
package uz.vizzano.sifatnazoratchi.data.chat.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReadResponse(
    @SerialName("message_ids") val messageIds: List<Int> = emptyList(),
    val count: Int = 0,
)
