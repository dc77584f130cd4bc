/*
 * Holds one decoded salary payment; amount and date stay as unparsed text, and any field but id
 * decodes as null when absent.
 */
package uz.vizzano.sifatnazoratchi.data.profile.model

import kotlinx.serialization.Serializable

@Serializable
data class SalaryPaymentDto(
    val id: Int,
    val amount: String? = null,
    val date: String? = null,
    val comment: String? = null
)
