/*
 * Orders chat messages by ascending id, comparing the two ids with compareValues.
 */
package uz.vizzano.sifatnazoratchi.feature.chat

import uz.vizzano.sifatnazoratchi.domain.chat.ChatMessage

private class ChatMessageIdComparator : Comparator<ChatMessage> {
    override fun compare(first: ChatMessage, second: ChatMessage): Int =
        compareValues(first.id, second.id)
}
