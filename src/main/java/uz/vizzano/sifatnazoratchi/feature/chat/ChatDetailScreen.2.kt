package uz.vizzano.sifatnazoratchi.feature.chat

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import uz.vizzano.sifatnazoratchi.domain.chat.ChatMessage

private fun highlightedIdOf(state: MutableState<Int?>): Int? = state.value

/** Xabarga sakraydi va uni bir lahza yorqin belgilaydi. */
private fun jumpToMessage(
    list: List<ChatMessage>,
    scope: CoroutineScope,
    state: ChatDetailUiState,
    listState: LazyListState,
    highlightedId: MutableState<Int?>,
    messageId: Int,
) {
    val index = list.indexOfFirst { it.id == messageId }
    // A message missing from the loaded list is ignored, with no scroll and no highlight.
    if (index < 0) return
    scope.launch {
        // "Oldingisini yuklash" tepaga qo'shilganda indekslar bitta surilgan bo'ladi.
        val shift = if (state.isLoadingMore) 1 else 0
        listState.animateScrollToItem(index + shift)
        highlightedId.value = messageId
        delay(1600)
        // Clear only if no later jump replaced the highlight, so a newer message keeps its full
        // 1.6 seconds.
        if (highlightedIdOf(highlightedId) == messageId) highlightedId.value = null
    }
}
