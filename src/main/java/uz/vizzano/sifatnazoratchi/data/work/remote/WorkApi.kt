package uz.vizzano.sifatnazoratchi.data.work.remote

import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import uz.vizzano.sifatnazoratchi.data.work.model.EmployeePageDto
import uz.vizzano.sifatnazoratchi.data.work.model.QcOrderDto
import uz.vizzano.sifatnazoratchi.data.work.model.QcOrderShowDto
import uz.vizzano.sifatnazoratchi.data.work.model.SecondCheckPageDto

/**
 * Rol segmenti (`AppRole.apiSegment`) ostidagi buyurtma va sifat nazorati endpoint'lari. Har biri
 * Response qaytaradi; chaqiruvchi isSuccessful ni tekshiradi.
 */
interface WorkApi {

    @GET("{role}/orders")
    suspend fun orders(@Path("role") role: String): Response<List<QcOrderDto>>

    @GET("{role}/orders/{order}")
    suspend fun order(
        @Path("role") role: String,
        @Path("order") orderId: Int,
    ): Response<QcOrderShowDto>

    @GET("{role}/employees")
    suspend fun employees(
        @Path("role") role: String,
        @Query("search") search: String? = null,
    ): Response<EmployeePageDto>

    /** month — `yyyy-MM`. */
    @GET("{role}/second-checks")
    suspend fun mySecondChecks(
        @Path("role") role: String,
        @Query("month") month: String,
    ): Response<SecondCheckPageDto>

    /** type — "good" yoki "fail"; null qismlar yuborilmaydi. */
    @Multipart
    @POST("{role}/quality-controls")
    suspend fun qualityControl(
        @Path("role") role: String,
        @Part("order_id") orderId: RequestBody,
        @Part("type") type: RequestBody,
        @Part("tarification_id") tarificationId: RequestBody,
        @Part("photos_count") photosCount: RequestBody? = null,
        @Part("employee_id") employeeId: RequestBody? = null,
        @Part("description") description: RequestBody? = null,
        @Part image: MultipartBody.Part? = null,
    ): Response<Unit>
}
