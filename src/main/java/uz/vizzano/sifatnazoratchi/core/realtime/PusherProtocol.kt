/*
 * Turns raw Pusher websocket text into typed frames, builds the JSON text of outgoing client
 * frames, and maps application events onto RealtimeEvent values. Incoming text goes through
 * decode, which reads the event name and an optional data object. Any frame that is not a
 * connection, subscription, presence, ping, pong or error frame becomes a generic Event frame,
 * which toEvent then turns into a domain event by normalizing its name. The only shared state is
 * the injected Json instance, and the wire names and keys come from the private constants at the
 * end of the file.
 */
package uz.vizzano.sifatnazoratchi.core.realtime

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/** Decodes a raw Pusher frame into a [PusherFrame], and encodes client frames. Decoding returns null instead of throwing. */
internal class PusherProtocol(private val json: Json) {

    /**
     * Any exception raised while parsing or reading fields is caught below, so one malformed frame
     * yields null and never reaches the caller.
     */
    fun decode(raw: String): PusherFrame? = try {
        val root = json.parseToJsonElement(raw).jsonObject
        // A frame without a string event name has nothing to dispatch on and is dropped.
        val event = root[KeyEvent]?.jsonPrimitive?.contentOrNull ?: return null
        // Pusher's `data` is a JSON-encoded string; a few can be plain objects.
        val data: JsonObject? = when (val d = root[KeyData]) {
            is JsonObject -> d
            is JsonPrimitive -> d.contentOrNull?.let {
                // Data that is a string holding something other than a JSON object leaves data as
                // null; the frame is still decoded.
                runCatching { json.parseToJsonElement(it).jsonObject }.getOrNull()
            }
            else -> null
        }
        // Connection-level frames carry no channel, so later uses fall back to an empty string.
        val channel = root[KeyChannel]?.jsonPrimitive?.contentOrNull

        when (event) {
            // The activity timeout arrives in seconds and is converted to milliseconds, so 120
            // becomes 120000; a missing or non-integer value gives null.
            EventConnectionEstablished -> PusherFrame.Connected(
                socketId = data?.get(KeySocketId)?.jsonPrimitive?.contentOrNull.orEmpty(),
                activityTimeoutMs = (data?.get(KeyActivityTimeout)?.jsonPrimitive?.intOrNull)?.toLong()?.times(MillisInSecond),
            )
            // presenceIds is null both when data is absent and when it has no readable
            // presence.ids array.
            EventSubscriptionSucceeded -> PusherFrame.Subscribed(
                channel = channel.orEmpty(),
                presenceIds = data?.let { presenceIds(it) },
            )
            EventMemberAdded -> {
                // The user id may be a number or a numeric string, so "42" gives 42; if it cannot
                // be read, the whole frame is dropped.
                val uid = data?.get(KeyUserId)?.jsonPrimitive?.let { it.intOrNull ?: it.contentOrNull?.toIntOrNull() }
                uid?.let { PusherFrame.PresenceMember(channel.orEmpty(), it, joined = true) }
            }
            EventMemberRemoved -> {
                // Same id rule as member_added, with joined set to false.
                val uid = data?.get(KeyUserId)?.jsonPrimitive?.let { it.intOrNull ?: it.contentOrNull?.toIntOrNull() }
                uid?.let { PusherFrame.PresenceMember(channel.orEmpty(), it, joined = false) }
            }
            // Server pings and pongs carry no payload, so singletons are enough.
            EventPing -> PusherFrame.Ping
            EventPong -> PusherFrame.Pong
            // A code that is not an integer becomes null, and a missing message becomes an empty
            // string.
            EventError -> PusherFrame.Error(
                code = data?.get(KeyCode)?.jsonPrimitive?.intOrNull,
                message = data?.get(KeyMessage)?.jsonPrimitive?.contentOrNull.orEmpty(),
            )
            else -> {
                // Ignore remaining pusher_internal:* noise; anything else is an app event.
                if (event.startsWith(InternalPrefix)) null
                else PusherFrame.Event(channel.orEmpty(), event, data ?: JsonObject(emptyMap()))
            }
        }
    } catch (e: Throwable) {
        // This also covers a root that is not a JSON object, which makes jsonObject throw.
        null
    }

    /**
     * The client ping uses the same event name that decode maps to Ping, and it has no data key.
     */
    fun ping(): String = buildJsonObject { put(KeyEvent, EventClientPing) }.toString()

    fun pong(): String = buildJsonObject { put(KeyEvent, EventPong) }.toString()

    /**
     * channel_data is written only when it is non-null; otherwise the key is left out of the
     * payload.
     */
    fun subscribe(channel: String, auth: String, channelData: String?): String = buildJsonObject {
        put(KeyEvent, EventSubscribe)
        put(KeyData, buildJsonObject {
            put(KeyChannel, channel)
            put(KeyAuth, auth)
            if (channelData != null) put(KeyChannelData, channelData)
        })
    }.toString()

    /**
     * An unsubscribe frame names only the channel and sends no auth.
     */
    fun unsubscribe(channel: String): String = buildJsonObject {
        put(KeyEvent, EventUnsubscribe)
        put(KeyData, buildJsonObject { put(KeyChannel, channel) })
    }.toString()

    // ---- app-event normalization ----

    fun toEvent(frame: PusherFrame.Event): RealtimeEvent? {
        // Returns null for an unrecognized name or a missing required id. The chat id is read from
        // the top level first, and for message events it falls back to the nested message object.
        val d = frame.data
        val chatId = int(d, KeyChatId)
        // Names arrive either dotted or as backslash-namespaced class names; both reduce to the
        // dotted form matched below.
        return when (normalizedEventName(frame.name)) {
            "message.sent" -> {
                // The message object is required, and the sender id is read from that same object.
                val msg = messageObject(d)
                RealtimeEvent.MessageSent(
                    chatId ?: messageObject(d)?.let { int(it, KeyChatId) },
                    msg ?: return null,
                    messageObject(d)?.let { int(it, KeySenderId) },
                )
            }
            "message.edited" -> RealtimeEvent.MessageEdited(
                chatId ?: messageObject(d)?.let { int(it, KeyChatId) },
                messageObject(d) ?: return null,
            )
            "message.deleted" -> RealtimeEvent.MessageDeleted(chatId, int(d, KeyMessageId) ?: return null)
            "chat.read" -> RealtimeEvent.ChatRead(
                chatId, int(d, KeyUserId),
                messageIds = runCatching {
                    // A value that is not an array throws inside runCatching and gives an empty
                    // list; elements that are not integers are skipped.
                    d[KeyMessageIds]?.let { it.jsonArray.mapNotNull { e -> e.jsonPrimitive.intOrNull } }
                }.getOrNull() ?: emptyList(),
            )
            "message.read" -> RealtimeEvent.MessageRead(
                chatId, int(d, KeyMessageId) ?: return null,
                userId = int(d, KeyUserId), readCount = int(d, KeyReadCount),
            )
            "reaction.updated" -> RealtimeEvent.ReactionUpdated(
                chatId, int(d, KeyMessageId) ?: return null, reactions(d),
            )
            "chat.updated" -> RealtimeEvent.ChatUpdated(chatId, str(d, KeyReason))
            "chat.deleted" -> RealtimeEvent.ChatDeleted(chatId)
            "chat.membership_changed" -> RealtimeEvent.MembershipChanged(chatId, int(d, KeyUserId), str(d, KeyAction).orEmpty())
            "user.typing" -> RealtimeEvent.UserTyping(
                chatId, int(d, KeyUserId), str(d, KeyDisplayName).orEmpty(),
                d[KeyIsTyping]?.jsonPrimitive?.booleanOrNull ?: true,
            )
            "story.created" -> RealtimeEvent.StoryCreated(int(d, KeyStoryId) ?: return null, int(d, KeyEmployeeId))
            "story.deleted" -> RealtimeEvent.StoryDeleted(int(d, KeyStoryId) ?: return null, int(d, KeyEmployeeId))
            "story.viewed" -> RealtimeEvent.StoryViewed(
                int(d, KeyStoryId) ?: return null, int(d, KeyUserId),
                str(d, KeyName), int(d, KeyViewsCount),
            )
            "story.reaction_updated" -> RealtimeEvent.StoryReactionUpdated(
                int(d, KeyStoryId) ?: return null, int(d, KeyUserId),
                str(d, KeyEmoji), reactions(d),
            )
            else -> null
        }
    }

    // ---- private helpers ----

    private fun messageObject(d: JsonObject): JsonObject? =
        (d[KeyMessage] as? JsonObject) ?: d.takeIf { it.containsKey(KeyId) }

    /**
     * Ids may be numbers or numeric strings. If the structure is malformed, the result is null
     * rather than a partial set.
     */
    private fun presenceIds(d: JsonObject): Set<Int>? = runCatching {
        (d[KeyPresence] as? JsonObject)?.get(KeyIds)?.jsonArray
            ?.mapNotNull { it.jsonPrimitive.let { p -> p.intOrNull ?: p.contentOrNull?.toIntOrNull() } }
            ?.toSet()
    }.getOrNull()

    /**
     * If any one entry is malformed, the whole list becomes empty; a missing count becomes 0 and
     * missing user ids become an empty list.
     */
    private fun reactions(d: JsonObject): List<RealtimeReaction> = runCatching {
        d[KeyReactions]?.jsonArray?.map { r ->
            val o = r.jsonObject
            RealtimeReaction(
                emoji = str(o, KeyEmoji).orEmpty(),
                count = int(o, KeyCount) ?: 0,
                userIds = o[KeyUserIds]?.jsonArray?.mapNotNull { it.jsonPrimitive.intOrNull } ?: emptyList(),
            )
        }
    }.getOrNull() ?: emptyList()

    /**
     * Both helpers return null when the key is absent or its value cannot be read as that type.
     */
    private fun int(d: JsonObject, key: String): Int? = d[key]?.jsonPrimitive?.intOrNull
    private fun str(d: JsonObject, key: String): String? = d[key]?.jsonPrimitive?.contentOrNull

    // Namespaced class names are reduced to the last segment and turned into dotted lowercase names.
    private fun normalizedEventName(name: String): String {
        // A plain name only loses a leading dot, so ".message.sent" becomes "message.sent".
        if (!name.contains('\\')) return name.removePrefix(".")
        // The namespace is cut at the last backslash; the first CamelBoundary match gets a dot
        // between its two groups and each later one an underscore, before lowercasing, so
        // "ChatMembershipChanged" becomes "chat.membership_changed". The result must equal one of
        // the names matched in toEvent.
        return name.substringAfterLast('\\')
            .replaceFirst(CamelBoundary, "$1.$2")
            .replace(CamelBoundary, "$1_$2")
            .lowercase()
    }
}

/** Pusher protocol event names (wire constants). */
private const val EventConnectionEstablished = "pusher:connection_established"
/**
 * Only the names handled in decode get their own frames; any other pusher_internal name is dropped
 * by the prefix check.
 */
private const val EventError = "pusher:error"
private const val EventPing = "pusher:ping"
private const val EventPong = "pusher:pong"
private const val EventSubscribe = "pusher:subscribe"
private const val EventUnsubscribe = "pusher:unsubscribe"
/**
 * This holds the same text as EventPing, so outgoing and incoming pings share one event name.
 */
private const val EventClientPing = "pusher:ping"
/**
 * These three are matched before the InternalPrefix check, so they are not discarded with the
 * other internal events.
 */
private const val EventSubscriptionSucceeded = "pusher_internal:subscription_succeeded"
private const val EventMemberAdded = "pusher_internal:member_added"
private const val EventMemberRemoved = "pusher_internal:member_removed"

/**
 * These keys are shared by decoding, encoding and the app-event field lookups.
 */
private const val KeyEvent = "event"
private const val KeyData = "data"
private const val KeyChannel = "channel"
private const val KeyAuth = "auth"
private const val KeySocketId = "socket_id"
private const val KeyCode = "code"
private const val KeyMessage = "message"
private const val KeyUserId = "user_id"
private const val KeyChannelData = "channel_data"
private const val KeyName = "name"
private const val KeyId = "id"
private const val KeyReactions = "reactions"
private const val KeyChatId = "chat_id"
private const val KeyMessageId = "message_id"
private const val KeySenderId = "sender_id"
private const val KeyIsTyping = "is_typing"
private const val KeyAction = "action"
private const val KeyReason = "reason"
private const val KeyIds = "ids"
private const val KeyReadCount = "read_count"
private const val KeyMessageIds = "message_ids"
private const val KeyEmployeeId = "employee_id"
private const val KeyDisplayName = "display_name"
private const val KeyCount = "count"
private const val KeyEmoji = "emoji"
private const val KeyUserIds = "user_ids"
private const val KeyPresence = "presence"
private const val KeyActivityTimeout = "activity_timeout"
private const val KeyViewsCount = "views_count"
private const val KeyStoryId = "story_id"

private const val InternalPrefix = "pusher_internal:"
/**
 * Multiplier that converts the server's activity timeout from seconds to milliseconds.
 */
private const val MillisInSecond = 1000L

// Lowercase letter or digit followed by an uppercase letter (camelCase word boundary).
internal val CamelBoundary = Regex("([a-z0-9])([A-Z])")
