/*
 * Holds one chat message with its content, sender, read and edit state, reply and story links, and
 * reactions. Delivery defaults to Sent, so a message counts as pending only when it is built with
 * another status.
 */
package uz.vizzano.sifatnazoratchi.domain.chat

import java.time.LocalDate

data class ChatMessage(
    val id: Int,
    val chatId: Int?,
    val type: MessageType,
    val text: String?,
    val fileUrl: String?,
    val senderId: Int?,
    val senderName: String?,
    val senderAvatarUrl: String?,
    val isMine: Boolean,
    val isMasked: Boolean,
    val isForwarded: Boolean,
    val isRead: Boolean,
    val readCount: Int,
    val isEdited: Boolean,
    val time: String?,
    val sentOn: LocalDate?,
    val dayLabel: String?,
    val replyTo: ReplyPreview?,
    val storyRef: StoryRef?,
    val reactions: List<MessageReaction>,
    /** Yetkazilish holati; Sent bo'lmasa xabar hali kutilmoqda */
    val delivery: DeliveryStatus = DeliveryStatus.Sent,
) {
    /**
     * This is true for every delivery status except Sent.
     */
    val isPending: Boolean get() = delivery != DeliveryStatus.Sent
}
