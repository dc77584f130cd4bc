package uz.vizzano.sifatnazoratchi.data.chat.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Joriy (so'rovchi) member'ning guruhdagi faol permission'lari.
 */
@Serializable
data class GroupPermissionsDto(
    @SerialName("can_send_message") val canSendMessage: Boolean = false,
    @SerialName("can_add_members") val canAddMembers: Boolean = false,
    @SerialName("can_edit_permissions") val canEditPermissions: Boolean = false,
)
