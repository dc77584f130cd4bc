/*
 * Sends one reaction change to the repository and writes the result back into the chat state. run
 * either removes the current user's reaction or adds emoji, chosen by removing. On success the
 * returned reaction list replaces that message's reactions. On failure the message gets current
 * back and errorMessage is set from the error.
 */
package uz.vizzano.sifatnazoratchi.feature.chat

import kotlinx.coroutines.flow.update

import uz.vizzano.sifatnazoratchi.data.chat.ChatResult
import uz.vizzano.sifatnazoratchi.domain.chat.ChatMessage
import uz.vizzano.sifatnazoratchi.domain.chat.MessageReaction
import uz.vizzano.sifatnazoratchi.domain.work.userMessage

/**
 * current is the reaction list put back on the message if the repository call fails.
 */
private class ReactionToggle(
    private val viewModel: ChatDetailViewModel,
    private val removing: Boolean,
    private val message: ChatMessage,
    private val emoji: String,
    private val current: List<MessageReaction>,
) {
    suspend fun run() {
        // emoji is not used when removing; that call passes only the message id and the user id.
        val result = if (removing) {
            viewModel.repository.removeReaction(message.id, viewModel.currentUserId)
        } else {
            viewModel.repository.react(message.id, emoji, viewModel.currentUserId)
        }
        // Only the message whose id matches is changed; if it is no longer in the list, a failure
        // still sets errorMessage.
        viewModel._state.update { state ->
            when (result) {
                is ChatResult.Success -> state.copy(
                    messages = state.messages.map { item ->
                        if (item.id == message.id) item.copy(reactions = result.data) else item
                    },
                )
                is ChatResult.Failure -> state.copy(
                    messages = state.messages.map { item ->
                        if (item.id == message.id) item.copy(reactions = current) else item
                    },
                    errorMessage = result.error.userMessage,
                )
            }
        }
    }
}
