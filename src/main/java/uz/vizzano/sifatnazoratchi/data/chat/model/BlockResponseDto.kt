package uz.vizzano.sifatnazoratchi.data.chat.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Bloklash so'rovi natijasi. */
@Serializable
data class BlockResponseDto(
    val message: String? = null,
    @SerialName("user_id") val userId: Int? = null,
    @SerialName("is_blocked") val isBlocked: Boolean? = null,
)
