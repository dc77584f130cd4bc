/*
 * Turns each emitted index into its ChatSection by enum order and forwards it to the callback.
 */
package uz.vizzano.sifatnazoratchi.feature.chat

import kotlinx.coroutines.flow.FlowCollector

internal class SectionSelectCollector(
    private val onSectionSelect: (ChatSection) -> Unit,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        onSectionSelect(ChatSection.entries[value])
    }
}
