package uz.vizzano.sifatnazoratchi.data.rating.remote

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

import uz.vizzano.sifatnazoratchi.data.rating.model.TopEarnersResponse

/**
 * Retrofit leaves out the date query parameter when date is null.
 */
interface RatingApi {

    /** Top earners, optionally for the given `date` query param. */
    @GET("topEarners")
    suspend fun topEarners(
        @Query("date") date: String? = null,
    ): Response<TopEarnersResponse>
}
