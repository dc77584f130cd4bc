package uz.vizzano.sifatnazoratchi.data.auth.model

import kotlinx.serialization.Serializable

/**
 * Validatsiya xatosi shakli:
 * `{ "message": "...", "errors": { "field": ["..."] } }`.
 */
@Serializable
data class ValidationErrorDto(
    val message: String? = null,
    val errors: Map<String, List<String>> = emptyMap(),
)
