package uz.vizzano.sifatnazoratchi.data.device.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Kun bo'yicha qadam total. */
@Serializable
data class StepDayDto(
    val date: String? = null,
    val steps: Int = 0,
    @SerialName("distance_km") val distanceKm: Double = 0.0,
    @SerialName("points_count") val pointsCount: Int = 0,
    @SerialName("first_at") val firstAt: String? = null,
    @SerialName("last_at") val lastAt: String? = null,
)
