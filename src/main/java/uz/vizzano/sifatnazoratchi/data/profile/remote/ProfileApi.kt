/*
 * Retrofit suspend endpoints for profile data: the profile over a start/end date range, an
 * employee's photo list, and uploading, marking primary or deleting a photo by id. Each call
 * returns a Response wrapper, so a non-2xx status does not throw and callers must check it
 * themselves.
 */
package uz.vizzano.sifatnazoratchi.data.profile.remote

import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import uz.vizzano.sifatnazoratchi.data.profile.model.ProfilePhotoDto
import uz.vizzano.sifatnazoratchi.data.profile.model.ProfileResponse

interface ProfileApi {
    @GET("profile")
    suspend fun profile(
        @Query("start_date") startDate: String,
        @Query("end_date") endDate: String,
    ): Response<ProfileResponse>

    @GET("employees/{employee}/photos")
    suspend fun photos(@Path("employee") employeeId: Int): Response<List<ProfilePhotoDto>>

    /**
     * The part is unnamed here, so the MultipartBody.Part passed in must carry its own form field
     * name.
     */
    @Multipart
    @POST("profile/photos")
    suspend fun uploadPhoto(@Part photo: MultipartBody.Part): Response<ProfilePhotoDto>

    @PATCH("profile/photos/{photo}/primary")
    suspend fun setPrimaryPhoto(@Path("photo") photoId: Int): Response<Unit>

    @DELETE("profile/photos/{photo}")
    suspend fun deletePhoto(@Path("photo") photoId: Int): Response<Unit>
}
