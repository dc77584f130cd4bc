package uz.vizzano.sifatnazoratchi.data.profile.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One attendance day. check_in/check_out are "yyyy-MM-dd HH:mm:ss"; status "present" marks a
 * present day. Every field may be absent.
 */
@Serializable
data class AttendanceDto(
    val date: String? = null,
    @SerialName("check_in") val checkIn: String? = null,
    @SerialName("check_out") val checkOut: String? = null,
    @SerialName("check_in_image") val checkInImage: String? = null,
    @SerialName("check_out_image") val checkOutImage: String? = null,
    val status: String? = null,
)
