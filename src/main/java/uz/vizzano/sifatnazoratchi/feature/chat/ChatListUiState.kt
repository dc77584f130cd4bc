package uz.vizzano.sifatnazoratchi.feature.chat

import uz.vizzano.sifatnazoratchi.domain.chat.ChatSummary

/**
 * Bo'limlar faqat **chat turi bo'yicha** ajratiladi.
 */
internal data class ChatListUiState(
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val section: ChatSection = ChatSection.Personal,
    val chats: List<ChatSummary> = emptyList(),
    val error: String? = null,
    val searchOpen: Boolean = false,
    val query: String = "",
) {
    fun visibleIn(target: ChatSection): List<ChatSummary> {
        val q = query.trim()
        return chats.filter { it.kind == target.kind }.filter { q.isBlank() || it.displayName.contains(q, ignoreCase = true) || (it.name?.contains(q, ignoreCase = true) == true) }
    }

    // UI faqat faol bo'limning ro'yxatini ko'radi (qidiruv so'rovi bo'yicha filtrlangan).
    val visible: List<ChatSummary>
        get() = visibleIn(section)

    fun unreadCount(target: ChatSection): Int = chats.count { it.kind == target.kind && it.hasUnread }
}
