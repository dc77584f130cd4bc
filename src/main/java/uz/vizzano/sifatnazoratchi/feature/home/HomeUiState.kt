package uz.vizzano.sifatnazoratchi.feature.home

import uz.vizzano.sifatnazoratchi.domain.work.WorkOrder

public data class HomeUiState(
    public val isLoading: kotlin.Boolean = true,
    public val isRefreshing: kotlin.Boolean = false,
    public val totalEarnedToday: kotlin.Double = 0.0,
    public val orders: kotlin.collections.List<WorkOrder> = emptyList(),
    public val query: kotlin.String = "",
    public val error: kotlin.String? = null
) {
  public val visibleOrders: kotlin.collections.List<WorkOrder>
    public get() {
    // A blank or all-space query shows every order.
    val search: kotlin.String = query.trim();
    return if (search.isBlank()) {
        orders
    } else {
        // Names match case-insensitively; ids match as digits, e.g. 12 matches 3125.
        orders.filter { order ->
            order.name.contains(search, ignoreCase = true) || (order.modelName?.contains(search,
                    ignoreCase = true) == true) || (order.submodelName?.contains(search,
                    ignoreCase = true) == true) || order.orderId.toString().contains(search)
        }
    }
}

  public val isEmpty: kotlin.Boolean
    /**
     * False while loading or on error.
     */
    public get() = !isLoading && error == null && orders.isEmpty()

  public val isSearchEmpty: kotlin.Boolean
    /**
     * Needs a non-empty order list, so it is never true together with isEmpty.
     */
    public get() = !isLoading && orders.isNotEmpty() && visibleOrders.isEmpty()
}
