package uz.vizzano.sifatnazoratchi.data.push.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * FCM qurilma tokenini serverga yuborish so'rovi; maydon `fcm_token` nomi bilan serializatsiya qilinadi.
 */
@Serializable
data class FcmTokenRequest(
    @SerialName("fcm_token") val fcmToken: String,
)
