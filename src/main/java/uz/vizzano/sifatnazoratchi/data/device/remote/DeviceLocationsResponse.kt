/*
 * Serializable response with an optional message, plus saved and skipped counts that default to
 * zero.
 */
package uz.vizzano.sifatnazoratchi.data.device.remote

import kotlinx.serialization.Serializable

@Serializable
data class DeviceLocationsResponse(
    val message: String? = null,
    val saved: Int = 0,
    val skipped: Int = 0,
)
