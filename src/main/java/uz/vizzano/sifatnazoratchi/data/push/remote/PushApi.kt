package uz.vizzano.sifatnazoratchi.data.push.remote

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * FCM tokenini `POST device/fcm-token` orqali ro'yxatdan o'tkazadi.
 *
 * Javob tanasi parse qilinmaydi va xom [ResponseBody] sifatida qaytariladi.
 */
interface PushApi {

    /**
     * Returns the raw Response, so non-2xx codes do not throw and callers must check the status.
     */
    @POST("device/fcm-token")
    suspend fun registerToken(@Body body: FcmTokenRequest): Response<ResponseBody>
}
