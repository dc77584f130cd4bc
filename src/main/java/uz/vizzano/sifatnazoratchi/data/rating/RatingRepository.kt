package uz.vizzano.sifatnazoratchi.data.rating

import uz.vizzano.sifatnazoratchi.domain.rating.RatingResult

/**
 * Eng ko'p ishlab topganlar reytingi. Repository domen turlarini qaytaradi.
 */
interface RatingRepository {
    /**
     * The impl returns errors as RatingResult.Failure instead of throwing them.
     */
    suspend fun topEarners(date: String): RatingResult
}
