package uz.vizzano.sifatnazoratchi.data.device.remote

import kotlinx.serialization.Serializable

/**
 * JSON: `{"logs":[{...}]}`
 */
@Serializable
data class UsageLogsRequest(
    val logs: List<UsageLogDto>,
)
