/*
 * Either a second-check report on success or a WorkError on failure.
 */
package uz.vizzano.sifatnazoratchi.domain.work

sealed interface SecondCheckResult {
    data class Success(val data: SecondCheckReport) : SecondCheckResult
    data class Failure(val error: WorkError) : SecondCheckResult
}
