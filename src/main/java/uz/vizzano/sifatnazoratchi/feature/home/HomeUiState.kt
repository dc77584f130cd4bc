/*
 * Holds the home screen's state; visibleOrders filters orders by the trimmed query, and the two
 * empty flags tell no orders at all apart from a search with no matches.
 */
package uz.vizzano.sifatnazoratchi.feature.home

import uz.vizzano.sifatnazoratchi.domain.work.WorkOrder

data class HomeUiState(
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val totalEarnedToday: Double = 0.0,
    val orders: List<WorkOrder> = emptyList(),
    val query: String = "",
    val error: String? = null
) {
  val visibleOrders: List<WorkOrder>
    get() {
    val search: String = query.trim()
    return if (search.isBlank()) {
        orders
    } else {
        // Matches case-insensitively on name, modelName or submodelName, or on orderId digits, so
        // "12" matches order 3120.
        orders.filter { order ->
            order.name.contains(search, ignoreCase = true) || (order.modelName?.contains(search,
                    ignoreCase = true) == true) || (order.submodelName?.contains(search,
                    ignoreCase = true) == true) || order.orderId.toString().contains(search)
        }
    }
}

  val isEmpty: Boolean
    get() = !isLoading && error == null && orders.isEmpty()

  val isSearchEmpty: Boolean
    get() = !isLoading && orders.isNotEmpty() && visibleOrders.isEmpty()
}
