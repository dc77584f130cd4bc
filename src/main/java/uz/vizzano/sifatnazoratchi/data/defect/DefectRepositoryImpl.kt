/*
 * Fetches paged lists of quality-control defects and sends fix confirmations through the defect
 * API, turning every outcome into a result value instead of a thrown exception. Both operations
 * put the session user's role segment into the request. A shared helper runs each call and sends
 * the outcome to one of four callbacks: a successful response with a body, a successful response
 * without one, an HTTP error, or a caught exception. Coroutine cancellation is the one exception
 * passed through to the caller.
 */
package uz.vizzano.sifatnazoratchi.data.defect

import java.io.IOException
import java.net.SocketTimeoutException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.serialization.json.Json
import retrofit2.Response
import uz.vizzano.sifatnazoratchi.core.storage.TokenStore
import uz.vizzano.sifatnazoratchi.data.defect.model.DefectFixRequest
import uz.vizzano.sifatnazoratchi.data.defect.model.QualityControlPageDto
import uz.vizzano.sifatnazoratchi.data.defect.remote.DefectApi
import uz.vizzano.sifatnazoratchi.domain.auth.AppRole
import uz.vizzano.sifatnazoratchi.domain.auth.appRole
import uz.vizzano.sifatnazoratchi.domain.defect.DefectFilter
import uz.vizzano.sifatnazoratchi.domain.defect.DefectPage
import uz.vizzano.sifatnazoratchi.domain.defect.DefectResult
import uz.vizzano.sifatnazoratchi.domain.work.WorkError
import uz.vizzano.sifatnazoratchi.domain.work.WriteResult

/**
 * [DefectRepository] impl — sifat nazoratchi nuqsonlari ro'yxati va tuzatishni tasdiqlash.
 * Rol segmenti — sessiyadagi [AppRole.apiSegment]; foydalanuvchi yoki roli bo'lmasa
 * [AppRole.QualityController] segmenti ishlatiladi.
 */
@Singleton
class DefectRepositoryImpl @Inject constructor(
    private val api: DefectApi,
    private val tokenStore: TokenStore,
    private val json: Json,
) : DefectRepository {

    /**
     * A blank search is sent as null. A next page exists while currentPage is below lastPage, so
     * page 2 of 3 reports true. An empty body gives an empty page at the requested number with a
     * total of 0.
     */
    override suspend fun defects(filter: DefectFilter, page: Int, search: String?): DefectResult =
        runCatchingNetwork(
            call = {
                api.qualityControls(
                    roleSegment(),
                    filter.apiStatus,
                    page,
                    search?.takeIf { it.isNotBlank() },
                )
            },
            onSuccess = { body: QualityControlPageDto ->
                DefectResult.Success(
                    DefectPage(
                        body.data.map { it.toDomain() },
                        body.currentPage,
                        body.total,
                        body.currentPage < body.lastPage,
                    ),
                )
            },
            onEmpty = { DefectResult.Success(DefectPage(emptyList(), page, 0, false)) },
            onError = { DefectResult.Failure(it) },
        )

    /**
     * Any successful response counts as a success, with or without a body.
     */
    override suspend fun confirmFix(
        defectId: Int,
        fixedEmployeeId: Int,
        tarificationId: Int,
    ): WriteResult = runCatchingNetwork(
        call = {
            api.qualityControlFix(
                roleSegment(),
                DefectFixRequest(
                    defectId,
                    fixedEmployeeId,
                    tarificationId,
                ),
            )
        },
        onSuccess = { WriteResult.Success },
        onEmpty = { WriteResult.Success },
        onError = { WriteResult.Failure(it) },
    )

    /** Rol segmenti — foydalanuvchi yoki roli bo'lmasa QualityController segmenti. */
    private suspend fun roleSegment(): String = tokenStore.getUser()
        ?.appRole?.apiSegment
        ?: AppRole.QualityController.apiSegment

    private suspend fun <B, R> runCatchingNetwork(
        call: suspend () -> Response<B>,
        onSuccess: (B) -> R,
        onEmpty: () -> R,
        onError: (WorkError) -> R,
    ): R {
        return try {
            val response = call()
            if (response.isSuccessful) {
                // A successful response with a null body, such as a 204, goes to onEmpty instead
                // of onSuccess.
                response.body()?.let(onSuccess) ?: onEmpty()
            } else {
                // For a non-2xx status, the error body is parsed with the injected Json.
                onError(response.toWorkError(json))
            }
        } catch (e: SocketTimeoutException) {
            // SocketTimeoutException is an IOException, so this catch must come before the
            // IOException catch, or timeouts would be reported as plain network errors.
            onError(WorkError.Timeout)
        } catch (e: IOException) {
            onError(WorkError.Network)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so coroutine cancellation still works; the generic
            // Exception catch below would otherwise swallow it.
            throw e
        } catch (e: Exception) {
            onError(WorkError.Unknown(e.message))
        }
    }
}
