/*
 * Serializable page of messages with optional paging metadata; an absent "data" decodes as an
 * empty list.
 */
package uz.vizzano.sifatnazoratchi.data.chat.model

import kotlinx.serialization.Serializable

@Serializable
data class MessagePageDto(
    val data: List<MessageDto> = emptyList(),
    val meta: PageMetaDto? = null,
)
