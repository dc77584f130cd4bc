/*
 * Immutable record of one profile image, its URL and primary flag.
 */
package uz.vizzano.sifatnazoratchi.domain.profile

data class ProfilePhoto(
    val id:        Int,
    val url:       String,
    val isPrimary: Boolean,
)
