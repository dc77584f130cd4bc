package uz.vizzano.sifatnazoratchi.core.realtime

import kotlinx.serialization.json.JsonObject

/**
 * A decoded inbound message from a Pusher websocket.
 */
sealed interface PusherFrame {
    /** Connection established; carries the socket id and the optional activity timeout. */
    data class Connected(val socketId: String, val activityTimeoutMs: Long?) : PusherFrame

    /** Subscription to [channel] succeeded. [presenceIds] is the member set for presence channels (null otherwise). */
    data class Subscribed(val channel: String, val presenceIds: Set<Int>?) : PusherFrame

    /** A member joined or left a presence channel. */
    data class PresenceMember(val channel: String, val userId: Int, val joined: Boolean) : PusherFrame

    /** An application event with its name and JSON `data`. */
    data class Event(val channel: String, val name: String, val data: JsonObject) : PusherFrame

    /** Server ping. */
    data object Ping : PusherFrame

    /**
     * Server reply to a ping sent by this client. Like Ping, it has no payload, so one shared
     * instance stands for every such frame.
     */
    data object Pong : PusherFrame

    /** Protocol error with an optional code. */
    data class Error(val code: Int?, val message: String) : PusherFrame
}
