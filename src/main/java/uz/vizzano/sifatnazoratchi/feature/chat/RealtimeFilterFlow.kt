/*
 * Wraps an upstream realtime flow so that a collector sees only the events that
 * RealtimeFilterCollector passes for this view model's chat.
 */
package uz.vizzano.sifatnazoratchi.feature.chat

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import uz.vizzano.sifatnazoratchi.core.realtime.RealtimeEvent

private class RealtimeFilterFlow(
    private val upstream: Flow<RealtimeEvent>,
    private val viewModel: ChatDetailViewModel,
) : Flow<RealtimeEvent> {
    override suspend fun collect(collector: FlowCollector<RealtimeEvent>) {
        // Each collect call starts its own upstream collection with a new filter.
        upstream.collect(RealtimeFilterCollector(collector, viewModel))
    }
}
