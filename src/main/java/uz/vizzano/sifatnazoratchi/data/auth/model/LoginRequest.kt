package uz.vizzano.sifatnazoratchi.data.auth.model

import kotlinx.serialization.Serializable

/** `POST login` tanasi. */
@Serializable
data class LoginRequest(
    val username: String,
    val password: String,
)
