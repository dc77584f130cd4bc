/*
 * Declares a closed set of realtime event types, each with a nullable chatId, so consumers can use
 * exhaustive when-expressions without an else branch. Chat events take chatId from their
 * constructor, while Resynced and the four story events fix it to null.
 */
package uz.vizzano.sifatnazoratchi.core.realtime

import kotlinx.serialization.json.JsonObject

/** Typed realtime event; [chatId] is null for events not tied to a chat. */
sealed interface RealtimeEvent {
    val chatId: Int?

    data class MessageSent(override val chatId: Int?, val message: JsonObject, val senderId: Int?) : RealtimeEvent
    data class MessageEdited(override val chatId: Int?, val message: JsonObject) : RealtimeEvent
    data class MessageDeleted(override val chatId: Int?, val messageId: Int) : RealtimeEvent
    data class ChatUpdated(override val chatId: Int?, val reason: String?) : RealtimeEvent
    data class ChatDeleted(override val chatId: Int?) : RealtimeEvent
    data class MembershipChanged(override val chatId: Int?, val userId: Int?, val action: String) : RealtimeEvent
    data class ChatRead(override val chatId: Int?, val userId: Int?, val messageIds: List<Int>) : RealtimeEvent
    /**
     * Only messageId is required here; userId and readCount are nullable and may be absent.
     */
    data class MessageRead(override val chatId: Int?, val messageId: Int, val userId: Int?, val readCount: Int?) : RealtimeEvent
    data class ReactionUpdated(override val chatId: Int?, val messageId: Int, val reactions: List<RealtimeReaction>) : RealtimeEvent
    /**
     * Being a Set, userIds holds each id at most once.
     */
    data class PresenceChanged(override val chatId: Int?, val userIds: Set<Int>) : RealtimeEvent
    data class UserTyping(override val chatId: Int?, val userId: Int?, val displayName: String, val isTyping: Boolean) : RealtimeEvent
    /**
     * A data object is a single shared instance with no payload, so equality checks and
     * when-branches match it directly.
     */
    data object Resynced : RealtimeEvent {
        override val chatId: Int? = null
    }

    /** Story changes, not chat-scoped. */
    data class StoryCreated(val storyId: Int, val employeeId: Int?) : RealtimeEvent {
        override val chatId: Int? = null
    }
    data class StoryDeleted(val storyId: Int, val employeeId: Int?) : RealtimeEvent {
        override val chatId: Int? = null
    }
    data class StoryViewed(val storyId: Int, val userId: Int?, val name: String?, val viewsCount: Int?) : RealtimeEvent {
        override val chatId: Int? = null
    }
    /**
     * This carries both the acting user's emoji and the full reactions list.
     */
    data class StoryReactionUpdated(
        val storyId: Int,
        val userId: Int?,
        val emoji: String?,
        val reactions: List<RealtimeReaction>,
    ) : RealtimeEvent {
        override val chatId: Int? = null
    }
}
