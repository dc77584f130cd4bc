package uz.vizzano.sifatnazoratchi.domain.activity

import kotlin.math.roundToInt
import uz.vizzano.sifatnazoratchi.domain.work.WorkError

/** Bir kunlik harakat: qadamlar, masofa va yozilgan joylashuv nuqtalari soni. */
data class ActivityDay(
    val date: String,
    val steps: Int,
    val distanceKm: Double,
    val pointsCount: Int,
)

/** Oraliq bo'yicha jami harakat va kunlar (sana bo'yicha kamayish tartibida). */
data class ActivitySummary(
    val steps: Int,
    val distanceKm: Double,
    val days: List<ActivityDay>,
) {
    /** Qadam qayd etilgan kunlar soni. */
    val activeDays: Int get() = days.count { it.steps > 0 }

    /** Faol kunlar bo'yicha o'rtacha qadam; faol kun bo'lmasa 0. */
    val averageSteps: Int get() = if (activeDays > 0) steps / activeDays else 0
}

sealed interface ActivityResult {
    data class Success(val data: ActivitySummary) : ActivityResult
    data class Failure(val error: WorkError) : ActivityResult
}

/** Foydalanuvchi kiritgan tana vazni, kg. */
data class BodyWeight(val kg: Int) {
    companion object {
        /** Qabul qilinadigan vazn oralig'i, kg. */
        val range: IntRange = 30..250
    }
}

// Walking estimates: ~0.04 kcal per step, or ~0.5 kcal per kg of body weight per km.
private const val KcalPerStep = 0.04
private const val KcalPerKgKm = 0.5

/**
 * Taxminiy sarflangan kaloriya: vazn bo'lsa masofa × vazn bo'yicha, bo'lmasa qadamlar bo'yicha.
 */
fun caloriesFor(steps: Int, distanceKm: Double, weight: BodyWeight?): Int =
    if (weight == null) (steps * KcalPerStep).roundToInt()
    else (distanceKm * weight.kg * KcalPerKgKm).roundToInt()
