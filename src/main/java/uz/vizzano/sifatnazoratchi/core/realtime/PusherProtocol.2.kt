package uz.vizzano.sifatnazoratchi.core.realtime

/** Pusher protocol event names (wire constants). */
private const val EventConnectionEstablished = "pusher:connection_established"
private const val EventError = "pusher:error"
private const val EventPing = "pusher:ping"
private const val EventPong = "pusher:pong"
private const val EventSubscribe = "pusher:subscribe"
private const val EventUnsubscribe = "pusher:unsubscribe"
/**
 * Same wire name as EventPing. The client sends it, and the server replies with EventPong.
 */
private const val EventClientPing = "pusher:ping"
private const val EventSubscriptionSucceeded = "pusher_internal:subscription_succeeded"
private const val EventMemberAdded = "pusher_internal:member_added"
private const val EventMemberRemoved = "pusher_internal:member_removed"

private const val KeyEvent = "event"
/**
 * In Pusher frames this field is usually a JSON-encoded string, so its payload needs a second
 * parse.
 */
private const val KeyData = "data"
private const val KeyChannel = "channel"
private const val KeyAuth = "auth"
private const val KeySocketId = "socket_id"
/**
 * Sent with pusher:error. Codes 4000–4099 mean do not reconnect, 4100–4199 reconnect after a
 * delay, and 4200–4299 reconnect at once.
 */
private const val KeyCode = "code"
private const val KeyMessage = "message"
private const val KeyUserId = "user_id"
/**
 * For presence subscriptions this is a JSON string holding at least user_id.
 */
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
 * Converts the server's activity_timeout, given in seconds, to milliseconds: 120 becomes 120_000.
 */
private const val MillisInSecond = 1000L

// Lowercase letter or digit followed by an uppercase letter (camelCase word boundary).
internal val CamelBoundary = Regex("([a-z0-9])([A-Z])")
