/*
 * Pairs a list of ContactDto with optional ContactLinksDto, defaulting to empty and null.
 */
package uz.vizzano.sifatnazoratchi.data.chat.model

import kotlinx.serialization.Serializable

@Serializable
data class ContactPageDto(
    val data: List<ContactDto> = emptyList(),
    val links: ContactLinksDto? = null
)
