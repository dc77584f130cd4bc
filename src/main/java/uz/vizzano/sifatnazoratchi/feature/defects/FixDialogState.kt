/*
 * Holds the fix dialog's state: the defect being fixed, the chosen employee, the search text with
 * its results, and submit progress and error.
 */
package uz.vizzano.sifatnazoratchi.feature.defects

import uz.vizzano.sifatnazoratchi.domain.defect.Defect
import uz.vizzano.sifatnazoratchi.domain.work.Employee

data class FixDialogState(
    val defect: Defect,
    val selected: Employee?,
    val query: String = "",
    val results: List<Employee> = emptyList(),
    val isSearching: Boolean = false,
    val isSubmitting: Boolean = false,
    val submitError: String? = null,
) {
    val canSubmit: Boolean get() = selected != null && !isSubmitting
}
