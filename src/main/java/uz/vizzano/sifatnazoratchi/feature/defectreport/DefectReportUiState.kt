/*
 * One immutable snapshot of the screen: search input, results and status, the chosen employee, the
 * comment, and submit status.
 */
package uz.vizzano.sifatnazoratchi.feature.defectreport

import uz.vizzano.sifatnazoratchi.domain.work.Employee

/** UI state for the defect report screen. */
data class DefectReportUiState(
  val query: String = "",
  val employees: List<Employee> = emptyList(),
  val isSearching: Boolean = false,
  val searchError: String? = null,
  val selectedEmployee: Employee? = null,
  val comment: String = "",
  val isSubmitting: Boolean = false,
  val submitError: String? = null,
) {
  /**
   * Recomputed on each read. Comment text plays no part, so an empty comment still allows
   * submitting.
   */
  val canSubmit: Boolean
    get() = selectedEmployee != null && !isSubmitting
}
