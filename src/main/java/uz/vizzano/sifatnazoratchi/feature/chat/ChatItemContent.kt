/*
 * Renders the lazy-list row for the chat at a given index and sends a tap on that row to the click
 * callback with that chat's summary.
 */
package uz.vizzano.sifatnazoratchi.feature.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import uz.vizzano.sifatnazoratchi.domain.chat.ChatSummary

private class ChatItemContent(
    private val items: List<ChatSummary>,
    private val onChatClick: (ChatSummary) -> Unit,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // index must lie within items; a stale index past the end makes items[index] throw.
        val summary = items[index]
        ChatRow(summary = summary, onClick = { onChatClick(summary) })
    }
}
