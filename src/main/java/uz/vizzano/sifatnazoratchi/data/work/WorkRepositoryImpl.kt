/*
 * Implements WorkRepository over WorkApi. Each public method builds a Retrofit call whose role
 * path segment comes from the stored user, then passes it to runCatchingNetwork. That helper turns
 * successful bodies, empty bodies, HTTP errors and thrown exceptions into the method's own result
 * type. The two write methods send the same qualityControl request, differing in type and in the
 * extra fields built with toPart and toImagePart.
 */
package uz.vizzano.sifatnazoratchi.data.work

import java.io.IOException
import java.net.SocketTimeoutException
import java.time.YearMonth
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.serialization.json.Json
import retrofit2.Response
import uz.vizzano.sifatnazoratchi.core.storage.TokenStore
import uz.vizzano.sifatnazoratchi.data.work.model.EmployeeDto
import uz.vizzano.sifatnazoratchi.data.work.model.QcOrderDto
import uz.vizzano.sifatnazoratchi.data.work.remote.WorkApi
import uz.vizzano.sifatnazoratchi.domain.auth.AppRole
import uz.vizzano.sifatnazoratchi.domain.auth.appRole
import uz.vizzano.sifatnazoratchi.domain.work.DailyWork
import uz.vizzano.sifatnazoratchi.domain.work.EmployeesResult
import uz.vizzano.sifatnazoratchi.domain.work.OrderDetailResult
import uz.vizzano.sifatnazoratchi.domain.work.SecondCheckResult
import uz.vizzano.sifatnazoratchi.domain.work.WorkError
import uz.vizzano.sifatnazoratchi.domain.work.WorkResult
import uz.vizzano.sifatnazoratchi.domain.work.WriteResult

/**
 * Real mobile API ustida [WorkRepository] implementatsiyasi. Tarmoq xatolarini
 * [WorkError] ga tarjima qiladi va rol bo'yicha [WorkApi] endpoint'ini tanlaydi.
 *
 * Rol sozlanmagan bo'lsa — sifat nazoratchisi endpoint'i default.
 */
@Singleton
class WorkRepositoryImpl @Inject constructor(
    private val api: WorkApi,
    private val tokenStore: TokenStore,
    private val json: Json,
) : WorkRepository {

    /**
     * The role is read on every request, so a changed user role applies to the next call. If no
     * user is stored, or appRole gives null, it falls back to the QualityController segment.
     */
    private suspend fun roleSegment(): String =
        tokenStore.getUser()?.appRole?.apiSegment ?: AppRole.QualityController.apiSegment

    /**
     * A successful response with no body is reported as a failure here. In employees, the same
     * case gives an empty list instead.
     */
    override suspend fun orders(): WorkResult = runCatchingNetwork(
        call = { api.orders(role = roleSegment()) },
        onSuccess = { WorkResult.Success(DailyWork(it.map(QcOrderDto::toDomain))) },
        onEmpty = { WorkResult.Failure(WorkError.Unknown("Javob bo'sh")) },
        onError = { WorkResult.Failure(it) },
    )

    override suspend fun orderDetail(orderId: Int): OrderDetailResult = runCatchingNetwork(
        call = { api.order(role = roleSegment(), orderId = orderId) },
        onSuccess = { OrderDetailResult.Success(it.toDomain()) },
        onEmpty = { OrderDetailResult.Failure(WorkError.Unknown("Javob bo'sh")) },
        onError = { OrderDetailResult.Failure(it) },
    )

    /**
     * A blank search such as "  " becomes null before the call. A response with no body counts as
     * success with no employees.
     */
    override suspend fun employees(search: String?): EmployeesResult = runCatchingNetwork(
        call = { api.employees(role = roleSegment(), search = search?.ifBlank { null }) },
        onSuccess = { EmployeesResult.Success(it.data.map(EmployeeDto::toDomain)) },
        onEmpty = { EmployeesResult.Success(emptyList()) },
        onError = { EmployeesResult.Failure(it) },
    )

    /**
     * YearMonth.toString gives the ISO year-month text (yyyy-MM), which is sent as the month
     * parameter.
     */
    override suspend fun secondChecks(month: YearMonth): SecondCheckResult =
        runCatchingNetwork(
            call = { api.mySecondChecks(role = roleSegment(), month = month.toString()) },
            onSuccess = { SecondCheckResult.Success(it.toDomain()) },
            onEmpty = { SecondCheckResult.Failure(WorkError.Unknown("Javob bo'sh")) },
            onError = { SecondCheckResult.Failure(it) },
        )

    /**
     * A good mark sends no employee, description or image, and photosCount is always 1. The
     * response body is ignored, so an empty body is also Success.
     */
    override suspend fun markGood(orderId: Int, stageTarificationId: Int): WriteResult =
        runCatchingNetwork(
            call = {
                api.qualityControl(
                    role = roleSegment(),
                    orderId = orderId.toPart(),
                    type = "good".toPart(),
                    tarificationId = stageTarificationId.toPart(),
                    photosCount = 1.toPart(),
                )
            },
            onSuccess = { WriteResult.Success },
            onEmpty = { WriteResult.Success },
            onError = { WriteResult.Failure(it) },
        )

    /**
     * A null or blank description is sent as a null part, while the JPEG image is always attached.
     */
    override suspend fun markFail(
        orderId: Int,
        stageTarificationId: Int,
        employeeId: Int,
        description: String?,
        imageJpeg: ByteArray,
    ): WriteResult = runCatchingNetwork(
        call = {
            api.qualityControl(
                role = roleSegment(),
                orderId = orderId.toPart(),
                type = "fail".toPart(),
                tarificationId = stageTarificationId.toPart(),
                employeeId = employeeId.toPart(),
                description = description?.takeIf { it.isNotBlank() }?.toPart(),
                image = imageJpeg.toImagePart(),
            )
        },
        onSuccess = { WriteResult.Success },
        onEmpty = { WriteResult.Success },
        onError = { WriteResult.Failure(it) },
    )

    /**
     * Shared error mapping for every endpoint: the caller supplies how to build its result from a
     * body, from an empty success, and from a WorkError.
     */
    private suspend fun <B, R> runCatchingNetwork(
        call: suspend () -> Response<B>,
        onSuccess: (B) -> R,
        onEmpty: () -> R,
        onError: (WorkError) -> R,
    ): R = try {
        // The call runs inside try, so exceptions from roleSegment, the request or the onSuccess
        // mapping are all caught below.
        val response = call()
        if (response.isSuccessful) {
            val body = response.body()
            // A null body on a 2xx status goes to onEmpty rather than onSuccess.
            body?.let(onSuccess) ?: onEmpty()
        } else {
            // Non-2xx responses are converted with toWorkError using the injected Json instance.
            onError(response.toWorkError(json))
        }
    } catch (_: SocketTimeoutException) {
        // This catch must stay above IOException, because SocketTimeoutException is a subclass of
        // it and would otherwise be reported as Network.
        onError(WorkError.Timeout)
    } catch (_: IOException) {
        onError(WorkError.Network)
    } catch (e: CancellationException) {
        // Cancellation is rethrown before the general Exception catch, so coroutine cancellation
        // propagates instead of becoming an Unknown error.
        throw e
    } catch (e: Exception) {
        // Any other exception becomes Unknown carrying its message, which may be null.
        onError(WorkError.Unknown(e.message))
    }
}
