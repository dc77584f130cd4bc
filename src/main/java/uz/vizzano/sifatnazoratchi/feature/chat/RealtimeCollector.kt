/*
 * Forwards each realtime event it collects to the view model's handleRealtime, one at a time in
 * arrival order.
 */
package uz.vizzano.sifatnazoratchi.feature.chat

import kotlinx.coroutines.flow.FlowCollector

import uz.vizzano.sifatnazoratchi.core.realtime.RealtimeEvent

private class RealtimeCollector(
    private val viewModel: ChatDetailViewModel,
) : FlowCollector<RealtimeEvent> {
    override suspend fun emit(event: RealtimeEvent) {
        viewModel.handleRealtime(event)
    }
}
