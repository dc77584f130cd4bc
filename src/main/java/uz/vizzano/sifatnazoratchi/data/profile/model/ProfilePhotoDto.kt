/*
 * Describes one profile photo decoded from JSON, with defaults for any absent fields.
 */
package uz.vizzano.sifatnazoratchi.data.profile.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON key is_primary is read into isPrimary.
 */
@Serializable
data class ProfilePhotoDto(
    val id: Int,
    val path: String? = null,
    @SerialName("is_primary") val isPrimary: Boolean = false,
    val order: Int = 0,
)
