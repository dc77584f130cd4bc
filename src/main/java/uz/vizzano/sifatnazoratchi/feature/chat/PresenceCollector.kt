/*
 * Mirrors presence updates into chat state by setting otherOnline from each emitted set of online
 * user ids.
 */
package uz.vizzano.sifatnazoratchi.feature.chat

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

private class PresenceCollector(
    private val viewModel: ChatDetailViewModel,
) : FlowCollector<Set<Int>> {
    override suspend fun emit(userIds: Set<Int>) {
        // With no other user id known, the set is ignored and otherOnline keeps its last value.
        val otherUserId = viewModel.otherUserId ?: return
        viewModel._state.update { it.copy(otherOnline = otherUserId in userIds) }
    }
}
