/*
 * Lets only realtime events for this chat through: Resynced always, other events only when their
 * chatId equals the view model's chatId.
 */
package uz.vizzano.sifatnazoratchi.feature.chat

import kotlinx.coroutines.flow.FlowCollector

import uz.vizzano.sifatnazoratchi.core.realtime.RealtimeEvent

internal class RealtimeFilterCollector(
    private val collector: FlowCollector<RealtimeEvent>,
    private val viewModel: ChatDetailViewModel,
) : FlowCollector<RealtimeEvent> {
    override suspend fun emit(event: RealtimeEvent) {
        // An event with a null chatId is dropped unless it is Resynced.
        if (
            event is RealtimeEvent.Resynced ||
            (event.chatId != null && event.chatId == viewModel.chatId)
        ) {
            collector.emit(event)
        }
    }
}
