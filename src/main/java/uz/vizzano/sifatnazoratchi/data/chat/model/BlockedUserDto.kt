package uz.vizzano.sifatnazoratchi.data.chat.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Bloklangan foydalanuvchi. */
@Serializable
data class BlockedUserDto(
    @SerialName("user_id") val userId: Int,
    val name: String? = null,
    val img: String? = null,
    @SerialName("blocked_at") val blockedAt: String? = null,
)
