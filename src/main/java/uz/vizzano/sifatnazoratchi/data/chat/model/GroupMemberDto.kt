/*
 * Describes one chat group member as decoded from JSON with kotlinx.serialization, where
 * snake_case keys map to camelCase properties through SerialName.
 */
package uz.vizzano.sifatnazoratchi.data.chat.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so any missing key decodes without error: text and id fields
 * become null, and flags such as canSendMessage or canRemove become false.
 */
@Serializable
data class GroupMemberDto(
    @SerialName("user_id") val userId: Int? = null,
    @SerialName("employee_id") val employeeId: Int? = null,
    val name: String? = null,
    val image: String? = null,
    val position: String? = null,
    val department: String? = null,
    val group: String? = null,
    val role: String? = null,
    @SerialName("attendance_status") val attendanceStatus: String? = null,
    @SerialName("is_me") val isMe: Boolean = false,
    @SerialName("is_creator") val isCreator: Boolean = false,
    @SerialName("can_send_message") val canSendMessage: Boolean = false,
    @SerialName("can_add_members") val canAddMembers: Boolean = false,
    @SerialName("can_edit_permissions") val canEditPermissions: Boolean = false,
    @SerialName("can_remove") val canRemove: Boolean = false,
    @SerialName("joined_at") val joinedAt: String? = null,
)
