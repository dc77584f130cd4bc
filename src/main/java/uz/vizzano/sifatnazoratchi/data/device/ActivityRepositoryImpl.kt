/*
 * Loads step and distance figures for a date range from StepsApi and turns the HTTP outcome into
 * an ActivityResult, mapping error codes and thrown exceptions to WorkError values. It also keeps
 * one body weight in private SharedPreferences. activity() never reads those preferences, while
 * weight() and saveWeight() share the lazily opened "activity" file through a single key.
 */
package uz.vizzano.sifatnazoratchi.data.device

import android.content.Context
import android.content.SharedPreferences

import dagger.hilt.android.qualifiers.ApplicationContext

import java.io.IOException
import java.net.SocketTimeoutException
import java.time.LocalDate

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CancellationException
import kotlinx.serialization.json.Json

import uz.vizzano.sifatnazoratchi.data.device.remote.StepsApi
import uz.vizzano.sifatnazoratchi.domain.activity.ActivityDay
import uz.vizzano.sifatnazoratchi.domain.activity.ActivityResult
import uz.vizzano.sifatnazoratchi.domain.activity.ActivitySummary
import uz.vizzano.sifatnazoratchi.domain.activity.BodyWeight
import uz.vizzano.sifatnazoratchi.domain.work.WorkError

/**
 * [ActivityRepository]ning ilovadagi amalga oshirilishi: harakatlanishni backend'dan
 * ([StepsApi]) yuklaydi va tana og‘irligini SharedPreferences'da saqlaydi.
 */
@Singleton
class ActivityRepositoryImpl @Inject constructor(
    private val api: StepsApi,
    private val json: Json,
    @ApplicationContext private val context: Context,
) : ActivityRepository {

    /**
     * Dates are sent in ISO form, so 2024-03-01 becomes "2024-03-01".
     */
    override suspend fun activity(from: LocalDate, to: LocalDate): ActivityResult = try {
        val response = api.steps(from.toString(), to.toString())
        if (response.isSuccessful) {
            // A successful response with a null body becomes an empty summary with zero steps and
            // zero distance, not a failure.
            response.body()?.let { dto ->
                // `date` bo‘lmagan kunni tashlab yuboramiz; kunlar sana bo‘yicha kamayish tartibida.
                val days = dto.days
                    .mapNotNull { day ->
                        day.date?.let { date ->
                            ActivityDay(
                                date = date,
                                steps = day.steps,
                                distanceKm = day.distanceKm,
                                pointsCount = day.pointsCount,
                            )
                        }
                    }
                    .sortedByDescending { it.date }
                // Totals are taken as reported by the server and are not summed from days, so a
                // dropped undated day still counts in them.
                ActivityResult.Success(
                    ActivitySummary(
                        steps = dto.stepsTotal,
                        distanceKm = dto.distanceKm,
                        days = days,
                    ),
                )
            } ?: ActivityResult.Success(ActivitySummary(steps = 0, distanceKm = 0.0, days = emptyList()))
        } else {
            ActivityResult.Failure(response.toWorkError(json))
        }
    } catch (e: SocketTimeoutException) {
        ActivityResult.Failure(WorkError.Timeout)
    } catch (e: IOException) {
        ActivityResult.Failure(WorkError.Network)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        ActivityResult.Failure(WorkError.Unknown(e.message))
    }

    override fun weight(): BodyWeight? {
        // A missing key reads as NoValue, and any value outside BodyWeight.range yields null
        // instead of an invalid BodyWeight.
        val stored = prefs.getInt(KeyWeight, NoValue).takeIf { it in BodyWeight.range } ?: return null
        return BodyWeight(stored)
    }

    override fun saveWeight(weight: BodyWeight?) {
        val editor = prefs.edit()
        // Removing the key makes later weight() calls return null.
        if (weight == null) editor.remove(KeyWeight) else editor.putInt(KeyWeight, weight.kg)
        // apply() writes to disk in the background but updates the in-memory preferences at once,
        // so weight() sees the change immediately.
        editor.apply()
    }

    private val prefs: SharedPreferences by lazy {
        context.getSharedPreferences(PrefsName, Context.MODE_PRIVATE)
    }

    private companion object {
        const val PrefsName = "activity"
        const val KeyWeight = "body_weight_kg"
        const val NoValue = -1
    }
}
