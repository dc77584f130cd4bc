/*
 * Serializable request body that carries a batch of device location points.
 */
package uz.vizzano.sifatnazoratchi.data.device.remote

import kotlinx.serialization.Serializable

@Serializable
data class DeviceLocationsRequest(
    val points: List<DeviceLocationDto>,
)
