/*
 * Wraps a rating load: ranked entries on success, or a WorkError on failure.
 */
package uz.vizzano.sifatnazoratchi.domain.rating

import uz.vizzano.sifatnazoratchi.domain.work.WorkError

sealed interface RatingResult {
    data class Success(val entries: List<RatingEntry>) : RatingResult
    data class Failure(val error: WorkError) : RatingResult
}
