/*
 * Holds the order-list screen state in one StateFlow and loads it from the repository on creation,
 * on pull-to-refresh and on retry. Each load runs in its own coroutine. It first publishes the
 * orders and clears the loading and error flags, then asks for every order's detail and publishes
 * the summed earnings as a second update. A failure keeps the previous orders and sets an error
 * message. The query is only stored in state; no filtering happens here.
 */
package uz.vizzano.sifatnazoratchi.feature.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import uz.vizzano.sifatnazoratchi.data.work.WorkRepository
import uz.vizzano.sifatnazoratchi.domain.work.OrderDetailResult
import uz.vizzano.sifatnazoratchi.domain.work.WorkResult
import uz.vizzano.sifatnazoratchi.domain.work.userMessage

/** «Asosiy» oqimi: buyurtmalar ro‘yxati. */
@HiltViewModel
class HomeViewModel @Inject constructor(
    private val repository: WorkRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(HomeUiState())
    val state: StateFlow<HomeUiState> = _state.asStateFlow()

    init {
        load()
    }

    /** Qidiruv so‘zi o‘zgaradi. */
    fun onQueryChange(value: String) = _state.update { it.copy(query = value) }

    /** Orqaga tortilganda — yuklash belgisini yoqamiz va qayta yuklaymiz. */
    fun onRefresh() {
        // Repeated pulls while a refresh is running are ignored, so refreshes do not stack
        // concurrent loads.
        if (_state.value.isRefreshing) return
        _state.update { it.copy(isRefreshing = true) }
        load()
    }

    /** Xato shiti/«Qayta urinish» — qayta yuklash. */
    fun onRetry() {
        // Retry sets isLoading and clears the old error before loading. It has no guard, so a
        // retry during a running load starts a second coroutine.
        _state.update { it.copy(isLoading = true, error = null) }
        load()
    }

    private fun load() {
        viewModelScope.launch {
            when (val result = repository.orders()) {
                is WorkResult.Success -> {
                    _state.update {
                        it.copy(
                            isLoading = false,
                            isRefreshing = false,
                            error = null,
                            orders = result.data.orders,
                        )
                    }
                    // The orders list carries no earnings; each order's detail carries the
                    // inspector's earnings on it, so today's total is their sum.
                    val earnedToday = result.data.orders.sumOf { order ->
                        (repository.orderDetail(order.orderId) as? OrderDetailResult.Success)?.data?.earnedToday ?: 0.0
                    }
                    // Detail lookups run one after another, so the total appears only after the
                    // list. A failed lookup counts as 0.0: details of 1500.0, a failure and 500.0
                    // give 2000.0.
                    _state.update { it.copy(totalEarnedToday = earnedToday) }
                }
                is WorkResult.Failure ->
                    _state.update {
                        // On failure, orders and totalEarnedToday keep their previous values.
                        it.copy(
                            isLoading = false,
                            isRefreshing = false,
                            error = result.error.userMessage,
                        )
                    }
            }
        }
    }
}
