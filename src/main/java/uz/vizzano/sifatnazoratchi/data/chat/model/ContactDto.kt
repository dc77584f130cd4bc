/*
 * Serializable contact record where only id is required and missing fields default to null; the
 * JSON key user_id maps to userId.
 */
package uz.vizzano.sifatnazoratchi.data.chat.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ContactDto(
    val id: Int,
    val name: String? = null,
    @SerialName("user_id") val userId: Int? = null,
    val img: String? = null,
    val position: String? = null,
    val department: ContactDepartmentDto? = null
)
