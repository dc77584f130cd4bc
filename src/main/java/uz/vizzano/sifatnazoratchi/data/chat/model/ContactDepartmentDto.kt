/*
 * Serializable department of a contact, whose name is null when absent from the input.
 */
package uz.vizzano.sifatnazoratchi.data.chat.model

import kotlinx.serialization.Serializable

@Serializable
data class ContactDepartmentDto(
    val name: String? = null
)
