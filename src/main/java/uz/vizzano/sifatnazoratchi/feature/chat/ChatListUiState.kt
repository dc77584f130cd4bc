/*
 * Holds the immutable UI state for the chat list, the new-chat sheet and the anonymous complaint
 * sheet, and each ChatSection maps one-to-one to a ChatKind. The list state keeps every chat in
 * one list and builds each tab's rows by filtering on kind and the trimmed search query, so
 * switching tabs needs no reload.
 */
package uz.vizzano.sifatnazoratchi.feature.chat

import uz.vizzano.sifatnazoratchi.domain.chat.ChatContact
import uz.vizzano.sifatnazoratchi.domain.chat.ChatKind
import uz.vizzano.sifatnazoratchi.domain.chat.ChatSummary
import uz.vizzano.sifatnazoratchi.domain.chat.ContactProfile

/** Chat ro'yxatining bo'limlari; har biri bitta chat turini ko'rsatadi. */
enum class ChatSection(val kind: ChatKind, val title: String) {
    Personal(ChatKind.Personal, "Shaxsiy"),
    Group(ChatKind.Group, "Guruhlar"),
    Complaint(ChatKind.Complaint, "Murojaatlar"),
}

/**
 * Bo'limlar faqat **chat turi bo'yicha** ajratiladi.
 */
data class ChatListUiState(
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
        // A blank or whitespace-only query keeps every chat of the kind. Otherwise a chat matches
        // if its display name or its raw name contains the query, ignoring case; for example, the
        // query " grup " matches a group named "Grup A".
        return chats.filter { it.kind == target.kind }.filter { q.isBlank() || it.displayName.contains(q, ignoreCase = true) || (it.name?.contains(q, ignoreCase = true) == true) }
    }

    // UI faqat faol bo'limning ro'yxatini ko'radi (qidiruv so'rovi bo'yicha filtrlangan).
    val visible: List<ChatSummary>
        get() = visibleIn(section)

    /**
     * Counts unread chats of the section's kind across the whole list, ignoring the search query,
     * so badges stay the same while filtering.
     */
    fun unreadCount(target: ChatSection): Int = chats.count { it.kind == target.kind && it.hasUnread }
}

/** "Yangi suhbat" varaqasi: kontakt qidiruvi va tanlangan kontaktning mini-profili. */
data class NewChatUiState(
    val isVisible: Boolean = false,
    val query: String = "",
    val isLoading: Boolean = false,
    val contacts: List<ChatContact> = emptyList(),
    val error: String? = null,
    val profile: ContactProfile? = null,
)

/** Anonim murojaat varaqasi; matn [ComplaintMaxLength] belgigacha. */
data class NewComplaintUiState(
    val isVisible: Boolean = false,
    val text: String = "",
    val isSending: Boolean = false,
    val error: String? = null,
) {
    /**
     * Whitespace-only text, or a send already in flight, disables sending.
     */
    val canSend: Boolean get() = text.isNotBlank() && !isSending

    /**
     * Characters left before the limit; for example, 4000 typed characters leave 96.
     * onComplaintTextChange truncates input, so text set through it never goes past the limit.
     */
    val remaining: Int get() = ComplaintMaxLength - text.length
}
