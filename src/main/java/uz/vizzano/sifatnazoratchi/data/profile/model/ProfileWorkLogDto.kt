/*
 * Holds one work-log entry decoded from JSON; only id is required, and absent fields become null
 * or zero quantity.
 */
package uz.vizzano.sifatnazoratchi.data.profile.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON key amount_earned fills amountEarned, which is kept as text rather than a number.
 */
@Serializable
data class ProfileWorkLogDto(
    val id: Int,
    val date: String? = null,
    val quantity: Int = 0,
    @SerialName("amount_earned") val amountEarned: String? = null,
    val order: NamedDto? = null,
    val model: NamedDto? = null,
    val submodel: NamedDto? = null,
    val tarification: TarificationDto? = null,
)
