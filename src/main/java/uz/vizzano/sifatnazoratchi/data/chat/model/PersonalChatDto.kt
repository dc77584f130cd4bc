package uz.vizzano.sifatnazoratchi.data.chat.model

import kotlinx.serialization.Serializable

/**
 * `POST chats/personal` reply: the chat id either at the top level or in a nested chat.
 */
@Serializable
data class PersonalChatDto(
    val id: Int? = null,
    val chat: ChatDto? = null,
)
