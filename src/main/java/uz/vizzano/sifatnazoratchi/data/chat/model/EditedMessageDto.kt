/*
 * Serializable wrapper around one optional MessageDto that defaults to null when absent.
 */
package uz.vizzano.sifatnazoratchi.data.chat.model

import kotlinx.serialization.Serializable

@Serializable
data class EditedMessageDto(
    val message: MessageDto? = null
)
