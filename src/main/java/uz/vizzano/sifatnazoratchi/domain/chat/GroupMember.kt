package uz.vizzano.sifatnazoratchi.domain.chat

/** Guruh a'zosi. */
data class GroupMember(
    val userId: Int,
    val employeeId: Int?,
    val name: String,
    val avatarUrl: String?,
    val position: String?,
    val department: String?,
    val group: String?,
    val isMe: Boolean,
    val isCreator: Boolean,
    val canSendMessage: Boolean,
    val canRemove: Boolean,
)

/** Joriy foydalanuvchining guruhdagi ruxsatlari. */
data class GroupPermissions(
    val canSendMessage: Boolean,
    val canAddMembers: Boolean,
    val canEditPermissions: Boolean,
)

/** Guruh a'zolari ro'yxati, umumiy soni va so'rovchining ruxsatlari. */
data class GroupMembers(
    val members: List<GroupMember> = emptyList(),
    val count: Int = 0,
    val myPermissions: GroupPermissions? = null,
)
