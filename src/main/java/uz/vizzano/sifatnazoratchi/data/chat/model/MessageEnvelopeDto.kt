/*
 * Serializable wrapper for one message under "data"; an absent field decodes as null.
 */
package uz.vizzano.sifatnazoratchi.data.chat.model

import kotlinx.serialization.Serializable

@Serializable
data class MessageEnvelopeDto(
    val data: MessageDto? = null,
)
