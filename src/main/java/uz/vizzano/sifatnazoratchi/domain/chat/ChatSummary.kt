package uz.vizzano.sifatnazoratchi.domain.chat

/** Chat ro'yxatidagi bitta suhbat. */
data class ChatSummary(
    val id: Int,
    val kind: ChatKind,
    val name: String?,
    val imageUrl: String?,
    val lastMessage: String?,
    val newMessageCount: Int,
    val timeLabel: String?,
    val otherUserId: Int?,
) {
    val hasUnread: Boolean get() = newMessageCount > 0
}
