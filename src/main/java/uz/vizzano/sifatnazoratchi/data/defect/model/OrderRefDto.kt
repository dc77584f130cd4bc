/*
 * Order reference decoded with kotlinx.serialization; every field defaults to null when its key is
 * absent.
 */
package uz.vizzano.sifatnazoratchi.data.defect.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OrderRefDto(
    val id: Int? = null,
    val name: String? = null,
    @SerialName("order_model") val orderModel: OrderModelRefDto? = null,
)
