package uz.vizzano.sifatnazoratchi.data.device.remote

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/** Qurilma kuzatuvi: joylashuv nuqtalari va ilovalardan foydalanish loglari, paket bilan. */
interface DeviceApi {

    @POST("device/locations")
    suspend fun sendLocations(@Body body: DeviceLocationsRequest): Response<DeviceLocationsResponse>

    @POST("device/usage-logs")
    suspend fun sendUsageLogs(@Body body: UsageLogsRequest): Response<UsageLogsResponse>
}
