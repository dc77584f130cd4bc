package uz.vizzano.sifatnazoratchi.data.device.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One location point of a [DeviceLocationsRequest] batch. */
@Serializable
data class DeviceLocationDto(
    val lat: Double,
    val lng: Double,
    val accuracy: Float? = null,
    val steps: Int? = null,
    @SerialName("recorded_at") val recordedAt: String,
)
