package uz.vizzano.sifatnazoratchi.domain.work

/**
 * Outcome of loading the daily work — failure is a value, not an exception.
 */
sealed interface WorkResult {
    /**
     * Failure carries a WorkError, so callers branch on its kind instead of catching exceptions.
     */
    data class Success(val data: DailyWork) : WorkResult
    data class Failure(val error: WorkError) : WorkResult
}
