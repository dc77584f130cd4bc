package uz.vizzano.sifatnazoratchi.data.auth.model

import kotlinx.serialization.Serializable

/** Muvaffaqiyatli login: Bearer token va foydalanuvchi. */
@Serializable
data class LoginResponse(
    val token: String,
    val user: UserDto,
)
