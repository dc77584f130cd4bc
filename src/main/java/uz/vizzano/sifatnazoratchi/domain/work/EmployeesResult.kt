/*
 * Holds either a list of employees or a WorkError, never both.
 */
package uz.vizzano.sifatnazoratchi.domain.work

sealed interface EmployeesResult {
    data class Success(val data: List<Employee>) : EmployeesResult
    data class Failure(val error: WorkError) : EmployeesResult
}
