/*
 * Serializable JSON body whose absent message and count keys default to null and zero.
 */
package uz.vizzano.sifatnazoratchi.data.device.remote

import kotlinx.serialization.Serializable

@Serializable
data class UsageLogsResponse(
    val message: String? = null,
    val count: Int = 0,
)
