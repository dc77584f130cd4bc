/*
 * Serializable auth error body whose two fields both default to null.
 */
package uz.vizzano.sifatnazoratchi.data.auth.model

import kotlinx.serialization.Serializable

@Serializable
data class AuthErrorDto(
    val error: String? = null,
    val message: String? = null,
) {
    /**
     * Prefers error, falls back to message, and is null when both are missing.
     */
    val text: String? get() = error ?: message
}
