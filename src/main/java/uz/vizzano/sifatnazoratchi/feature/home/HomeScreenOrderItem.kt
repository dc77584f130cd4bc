/*
 * Draws the order at a list index as an OrderCard that passes its orderId to onOrderClick.
 */
package uz.vizzano.sifatnazoratchi.feature.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import uz.vizzano.sifatnazoratchi.domain.work.WorkOrder

/**
 * Content of one order row in the home list.
 */
class HomeScreenOrderItem(
    private val orders: List<WorkOrder>,
    private val onOrderClick: (Int) -> Unit,
) {
  @Composable
  fun invoke(scope: LazyItemScope, index: Int) {
    val order = orders[index]
    // Keyed on callback and order so recompositions reuse one click lambda.
    val onClick = remember(onOrderClick, order) {
      { onOrderClick(order.orderId) }
    }
    OrderCard(order, onClick)
  }
}
