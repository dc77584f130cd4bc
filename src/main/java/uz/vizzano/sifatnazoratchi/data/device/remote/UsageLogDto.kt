/*
 * Serializable record of one package's usage over a time window.
 */
package uz.vizzano.sifatnazoratchi.data.device.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only appName may be absent when decoding, and the window bounds are kept as raw strings without
 * parsing.
 */
@Serializable
data class UsageLogDto(
    @SerialName("package_name")
    val packageName: String,
    @SerialName("app_name")
    val appName: String? = null,
    @SerialName("window_start")
    val windowStart: String,
    @SerialName("window_end")
    val windowEnd: String,
    @SerialName("duration_seconds")
    val durationSeconds: Int,
)
