/*
 * Renders one employee row of a lazy list, shown as selected when its id matches the id of the
 * selected employee in the dialog state.
 */
package uz.vizzano.sifatnazoratchi.feature.defects

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import uz.vizzano.sifatnazoratchi.domain.work.Employee

class EmployeeItemContent(
    private val items: List<Employee>,
    private val state: FixDialogState,
    private val onEmployeeSelect: (Employee) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val emp = items[index]
        // The click lambda is remembered per callback and employee, so the row gets the same
        // instance across recompositions.
        val onClick = remember(onEmployeeSelect, emp) { { onEmployeeSelect(emp) } }
        EmployeeRow(emp, state.selected?.id == emp.id, onClick)
    }
}
