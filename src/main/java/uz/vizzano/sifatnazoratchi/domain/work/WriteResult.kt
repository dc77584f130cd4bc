package uz.vizzano.sifatnazoratchi.domain.work

/**
 * Generic outcome for operations that either succeed without a payload or fail.
 */
sealed interface WriteResult {
    /**
     * Success has no payload, so one shared object serves every successful write.
     */
    data object Success : WriteResult
    data class Failure(val error: WorkError) : WriteResult
}
