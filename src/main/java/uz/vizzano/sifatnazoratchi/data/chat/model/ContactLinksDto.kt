/*
 * Serializable holder for an optional next string that defaults to null when absent.
 */
package uz.vizzano.sifatnazoratchi.data.chat.model

import kotlinx.serialization.Serializable

@Serializable
data class ContactLinksDto(
    val next: String? = null
)
