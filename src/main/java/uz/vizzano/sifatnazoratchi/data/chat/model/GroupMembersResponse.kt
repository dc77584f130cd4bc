package uz.vizzano.sifatnazoratchi.data.chat.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Guruh a'zolari javobi:
 * ```
 * {
 *   "chat_id": 11,
 *   "count": 2,
 *   "my_permissions": { "can_send_message": true, "can_add_members": true, "can_edit_permissions": false },
 *   "members": [ { ... } ]
 * }
 * ```
 */
@Serializable
data class GroupMembersResponse(
    @SerialName("chat_id") val chatId: Int? = null,
    val count: Int? = null,
    @SerialName("my_permissions") val myPermissions: GroupPermissionsDto? = null,
    val members: List<GroupMemberDto> = emptyList(),
)
