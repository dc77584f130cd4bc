package uz.vizzano.sifatnazoratchi.data.defect.remote

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import uz.vizzano.sifatnazoratchi.data.defect.model.DefectFixRequest
import uz.vizzano.sifatnazoratchi.data.defect.model.QualityControlPageDto

/**
 * Rol segmenti ostidagi nuqsonlar (quality control) endpoint'lari. Null query parametrlar
 * yuborilmaydi.
 */
interface DefectApi {

    @GET("{role}/quality-controls")
    suspend fun qualityControls(
        @Path("role") role: String,
        @Query("status") status: String?,
        @Query("page") page: Int,
        @Query("search") search: String?,
    ): Response<QualityControlPageDto>

    @POST("{role}/quality-controls/fix")
    suspend fun qualityControlFix(
        @Path("role") role: String,
        @Body body: DefectFixRequest,
    ): Response<Unit>
}
