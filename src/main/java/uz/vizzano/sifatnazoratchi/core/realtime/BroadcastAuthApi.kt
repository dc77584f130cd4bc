package uz.vizzano.sifatnazoratchi.core.realtime

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** Private/presence kanallar uchun obuna imzosi (Pusher auth). HTTP xatoda istisno tashlaydi. */
interface BroadcastAuthApi {

    @FormUrlEncoded
    @POST("broadcasting/auth")
    suspend fun authorize(
        @Field("socket_id") socketId: String,
        @Field("channel_name") channel: String,
    ): BroadcastAuthDto
}

/** channelData faqat presence kanallarida keladi. */
@Serializable
data class BroadcastAuthDto(
    val auth: String,
    @SerialName("channel_data") val channelData: String? = null,
)
