package uz.vizzano.sifatnazoratchi.feature.chat

import kotlinx.coroutines.flow.FlowCollector

private class SectionSelectCollector(
    private val onSectionSelect: (ChatSection) -> Unit,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        onSectionSelect(ChatSection.entries[value])
    }
}
