package uz.vizzano.sifatnazoratchi.feature.chat

import uz.vizzano.sifatnazoratchi.domain.chat.ChatKind

/**
 * The conversation shown over the list. A chat started from a contact has no [chatId] yet and is
 * addressed by [otherUserId].
 */
data class OpenChat(
    val chatId: Int?,
    val otherUserId: Int?,
    val title: String,
    val avatarUrl: String?,
    val kind: ChatKind,
)
