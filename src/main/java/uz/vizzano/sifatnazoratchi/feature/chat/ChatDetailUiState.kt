package uz.vizzano.sifatnazoratchi.feature.chat

import uz.vizzano.sifatnazoratchi.domain.chat.ChatMessage
import uz.vizzano.sifatnazoratchi.domain.chat.ChatSummary
import uz.vizzano.sifatnazoratchi.domain.chat.ContactProfile
import uz.vizzano.sifatnazoratchi.domain.chat.GroupMember
import uz.vizzano.sifatnazoratchi.domain.chat.ReplyPreview

/** Ochiq suhbat ekrani holati. */
data class ChatDetailUiState(
    val isLoading: Boolean = true,
    val isLoadingMore: Boolean = false,
    val hasMore: Boolean = true,
    val messages: List<ChatMessage> = emptyList(),
    val errorMessage: String? = null,
    val draft: String = "",
    val replyTo: ReplyPreview? = null,
    val editing: ChatMessage? = null,
    val actionMessage: ChatMessage? = null,
    val actionError: String? = null,
    val forwarding: ChatMessage? = null,
    /** Null while the targets are loading. */
    val forwardChats: List<ChatSummary>? = null,
    val isGroup: Boolean = false,
    val isPersonal: Boolean = false,
    val otherOnline: Boolean = false,
    val typingNames: List<String> = emptyList(),
    val chatDeleted: Boolean = false,
    /** Guruhga yozish ruxsati (permissions.canSendMessage). */
    val canSendToChat: Boolean = true,
    val membersOpen: Boolean = false,
    val membersLoading: Boolean = false,
    val membersQuery: String = "",
    val members: List<GroupMember> = emptyList(),
    val membersCount: Int = 0,
    val profile: ContactProfile? = null,
    val isProfileLoading: Boolean = false,
    val isProfileBlocked: Boolean = false,
    val isMe: Boolean = false,
) {
    /** Yuborish tugmasi: ruxsat bor va matn bo'sh emas. */
    val canSend: Boolean get() = canSendToChat && draft.isNotBlank()

    val typingLabel: String?
        get() = when {
            typingNames.isEmpty() -> null
            isPersonal -> "yozmoqda..."
            typingNames.size == 1 -> "${typingNames.first()} yozmoqda..."
            else -> "${typingNames.size} kishi yozmoqda..."
        }

    val presenceLabel: String? get() = if (otherOnline) "onlayn" else null
}
