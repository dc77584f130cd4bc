package uz.vizzano.sifatnazoratchi.data.device.remote

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

/** Kunlik qadamlar; sanalar `yyyy-MM-dd`. */
interface StepsApi {

    @GET("device/steps")
    suspend fun steps(
        @Query("start_date") from: String,
        @Query("end_date") to: String,
    ): Response<StepsResponseDto>
}
