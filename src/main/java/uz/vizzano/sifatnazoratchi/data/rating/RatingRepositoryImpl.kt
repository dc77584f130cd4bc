/*
 * Fetches the top-earners rating for a date and returns every outcome as a RatingResult instead of
 * throwing. Error responses are mapped through toWorkError, a missing body becomes an Unknown
 * failure, and a successful body is mapped entry by entry. Each entry's rank comes from its list
 * position.
 */
package uz.vizzano.sifatnazoratchi.data.rating

import java.io.IOException
import java.net.SocketTimeoutException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.serialization.json.Json
import uz.vizzano.sifatnazoratchi.data.rating.remote.RatingApi
import uz.vizzano.sifatnazoratchi.domain.rating.RatingResult
import uz.vizzano.sifatnazoratchi.domain.work.WorkError

@Singleton
class RatingRepositoryImpl @Inject constructor(
    private val api: RatingApi,
    private val json: Json,
) : RatingRepository {

    override suspend fun topEarners(date: String): RatingResult = try {
        val response = api.topEarners(date)
        if (!response.isSuccessful) {
            RatingResult.Failure(response.toWorkError(json))
        } else {
            val body = response.body()
            if (body == null) {
                RatingResult.Failure(WorkError.Unknown("Javob bo'sh"))
            } else {
                // Reyting o'rni server qaytargan tartib bo'yicha, 1 dan boshlab.
                RatingResult.Success(body.topEarners.mapIndexed { index, dto -> dto.toDomain(rank = index + 1) })
            }
        }
    } catch (e: SocketTimeoutException) {
        // SocketTimeoutException is a subclass of IOException, so this catch must stay above the
        // IOException one, or timeouts would be reported as Network.
        RatingResult.Failure(WorkError.Timeout)
    } catch (e: IOException) {
        RatingResult.Failure(WorkError.Network)
    } catch (e: CancellationException) {
        // Cancellation is rethrown before the generic Exception catch so that coroutine
        // cancellation still propagates and is not turned into a failure.
        throw e
    } catch (e: Exception) {
        RatingResult.Failure(WorkError.Unknown(e.message))
    }
}
