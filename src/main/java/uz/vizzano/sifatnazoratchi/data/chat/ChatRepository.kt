package uz.vizzano.sifatnazoratchi.data.chat

import uz.vizzano.sifatnazoratchi.domain.chat.ChatContact
import uz.vizzano.sifatnazoratchi.domain.chat.ChatMessage
import uz.vizzano.sifatnazoratchi.domain.chat.ChatSummary
import uz.vizzano.sifatnazoratchi.domain.chat.GroupMembers
import uz.vizzano.sifatnazoratchi.domain.chat.MessageReaction
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeFormatterBuilder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Response
import uz.vizzano.sifatnazoratchi.core.network.toAbsoluteMediaUrl
import uz.vizzano.sifatnazoratchi.data.chat.model.ChatDto
import uz.vizzano.sifatnazoratchi.data.chat.model.ContactDto
import uz.vizzano.sifatnazoratchi.data.chat.model.GroupMemberDto
import uz.vizzano.sifatnazoratchi.data.chat.model.GroupPermissionsDto
import uz.vizzano.sifatnazoratchi.data.chat.model.MessageDto
import uz.vizzano.sifatnazoratchi.data.chat.model.ReactionDto
import uz.vizzano.sifatnazoratchi.domain.chat.ChatKind
import uz.vizzano.sifatnazoratchi.domain.chat.GroupMember
import uz.vizzano.sifatnazoratchi.domain.chat.GroupPermissions
import uz.vizzano.sifatnazoratchi.domain.chat.MessageType
import uz.vizzano.sifatnazoratchi.domain.chat.ReplyPreview
import uz.vizzano.sifatnazoratchi.domain.chat.StoryRef
import uz.vizzano.sifatnazoratchi.domain.work.WorkError

/**
 * Chat ekranlari uchun repozitoriy. Barcha metodlar natijani
 * [ChatResult] ichida qaytaradi.
 */
interface ChatRepository {
    suspend fun chats(): ChatResult<List<ChatSummary>>

    suspend fun contacts(search: String, page: Int?): ChatResult<ContactPage>

    /**
     * The chat id is nullable inside a success result, so callers must check it before use.
     */
    suspend fun openPersonalChat(userId: Int): ChatResult<Int?>

    suspend fun messages(chatId: Int, page: Int?, currentUserId: Int?): ChatResult<List<ChatMessage>>

    suspend fun sendText(chatId: Int, text: String, replyToId: Int?, currentUserId: Int?): ChatResult<ChatMessage>

    suspend fun sendTyping(chatId: Int, isTyping: Boolean): ChatResult<Unit>

    suspend fun sendFirstText(userId: Int, text: String, currentUserId: Int?): ChatResult<ChatMessage>

    suspend fun sendStoryReply(storyId: Int, text: String, currentUserId: Int?): ChatResult<ChatMessage>

    suspend fun sendComplaint(text: String): ChatResult<Int?>

    suspend fun sendComplaintMessage(text: String): ChatResult<ChatMessage>

    suspend fun markRead(messageId: Int): ChatResult<Unit>

    suspend fun markChatRead(chatId: Int): ChatResult<Unit>

    suspend fun isBlocked(userId: Int): ChatResult<Boolean>

    /**
     * The Boolean in the result is separate from the requested block flag, so callers should not
     * assume the two match.
     */
    suspend fun setBlocked(userId: Int, block: Boolean): ChatResult<Boolean>

    suspend fun editMessage(messageId: Int, text: String, currentUserId: Int?): ChatResult<ChatMessage>

    suspend fun deleteMessage(messageId: Int): ChatResult<Unit>

    /**
     * Both reaction calls yield a list of reactions rather than Unit, so callers can refresh from
     * the result.
     */
    suspend fun react(messageId: Int, emoji: String, currentUserId: Int?): ChatResult<List<MessageReaction>>

    suspend fun removeReaction(messageId: Int, currentUserId: Int?): ChatResult<List<MessageReaction>>

    suspend fun forwardMessage(messageId: Int, targetChatId: Int): ChatResult<Unit>

    /**
     * The null default for search is declared here; Kotlin forbids overrides from redeclaring it,
     * so every implementation receives null when callers omit it.
     */
    suspend fun groupMembers(chatId: Int, search: String? = null): ChatResult<GroupMembers>

    suspend fun findContactByName(name: String): ChatResult<ChatContact?>

    suspend fun findContactByEmployeeId(employeeId: Int, name: String): ChatResult<ChatContact?>
}

private const val MaskedReporterName = "Anonim xodim"

private const val MaxServerMessageLength = 300

/**
 * Naive SQL-style datetimes: `yyyy-MM-dd HH:mm` with optional `:ss` seconds.
 */
private val SqlDateTimeFormatter = DateTimeFormatterBuilder()
    .appendPattern("yyyy-MM-dd HH:mm")
    .optionalStart().appendPattern(":ss").optionalEnd()
    .toFormatter()

private val ClockFormatter = DateTimeFormatter.ofPattern("HH:mm")
private val DayFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy")

private val TextPartType = "text/plain".toMediaType()

internal fun ChatDto.toDomain(): ChatSummary = ChatSummary(
    id = id,
    kind = ChatKind.fromApi(type),
    name = name?.takeIf { it.isNotBlank() },
    imageUrl = image.toAbsoluteMediaUrl(),
    lastMessage = message?.takeIf { it.isNotBlank() },
    newMessageCount = newMessageCount,
    timeLabel = time.toListTimeLabel(),
    otherUserId = otherUserId,
)

internal fun ContactDto.toDomain(): ChatContact = ChatContact(
    employeeId = id,
    userId = userId,
    name = name?.takeIf { it.isNotBlank() } ?: "Noma'lum xodim",
    avatarUrl = img.toAbsoluteMediaUrl(),
    position = position?.takeIf { it.isNotBlank() },
    department = department?.name?.takeIf { it.isNotBlank() },
)

/**
 * Maps one group member entry; returns null when the entry has no `user_id`.
 */
internal fun GroupMemberDto.toDomain(): GroupMember? {
    // Entries without a user id are dropped, so callers can skip them.
    val memberUserId = userId ?: return null
    return GroupMember(
        userId = memberUserId,
        employeeId = employeeId,
        name = name?.takeIf { it.isNotBlank() } ?: "Noma'lum xodim",
        avatarUrl = image.toAbsoluteMediaUrl(),
        position = position?.takeIf { it.isNotBlank() },
        department = department?.takeIf { it.isNotBlank() },
        group = group?.takeIf { it.isNotBlank() },
        isMe = isMe,
        isCreator = isCreator,
        canSendMessage = canSendMessage,
        canRemove = canRemove,
    )
}

internal fun GroupPermissionsDto.toDomain(): GroupPermissions = GroupPermissions(
    canSendMessage = canSendMessage,
    canAddMembers = canAddMembers,
    canEditPermissions = canEditPermissions,
)

/**
 * One reaction group. Prefers the aggregate `count` when it is positive and falls back
 * to the size of `userIds` otherwise.
 */
internal fun ReactionDto.toDomain(currentUserId: Int?): MessageReaction = MessageReaction(
    emoji = emoji.orEmpty(),
    count = if (count > 0) count else userIds.size,
    mine = currentUserId != null && currentUserId in userIds,
)

/**
 * [forceMine] marks messages the client knows it sent itself, so ownership does not
 * depend on comparing `senderId` with [currentUserId]. A masked message shown under
 * the masked reporter name also counts as the current user's own.
 */
internal fun MessageDto.toDomain(currentUserId: Int?, forceMine: Boolean = false): ChatMessage {
    val created = createdAt.toLocalDateTimeOrNull()
    val updated = updatedAt.toLocalDateTimeOrNull()
    return ChatMessage(
        id = id,
        chatId = chatId,
        type = MessageType.fromApi(type),
        text = content?.takeIf { it.isNotBlank() },
        fileUrl = filePath.toAbsoluteMediaUrl(),
        senderId = senderId,
        senderName = displayName?.takeIf { it.isNotBlank() },
        senderAvatarUrl = null,
        isMine = forceMine ||
            (isMasked && displayName == MaskedReporterName) ||
            (!isMasked && currentUserId != null && senderId == currentUserId),
        isMasked = isMasked,
        isForwarded = forwardedFrom != null,
        // The server flags delivery `is_read`; when it is absent fall back to `read_at`.
        isRead = isRead ?: (readAt != null),
        readCount = readCount ?: 0,
        isEdited = created != null && updated != null && updated.isAfter(created),
        time = created?.format(ClockFormatter),
        sentOn = created?.toLocalDate(),
        dayLabel = null,
        // Author and preview text are filled later by [withReplyPreviews].
        replyTo = replyTo?.let { ReplyPreview(messageId = it, senderName = null, text = null) },
        storyRef = story?.let {
            StoryRef(
                storyId = it.id,
                employeeId = it.employeeId,
                mediaUrl = it.mediaPath.toAbsoluteMediaUrl(),
                isVideo = it.mediaType == "video",
                expired = it.expired,
            )
        },
        reactions = reactions.map { it.toDomain(currentUserId) },
    )
}

/**
 * Fills the quoted author and preview text of every reply whose target is in this list;
 * replies whose target is not in the list are left unchanged.
 */
internal fun List<ChatMessage>.withReplyPreviews(): List<ChatMessage> {
    // With duplicate ids the last message wins as a reply target.
    val byId = associateBy { it.id }
    return map { message ->
        val reply = message.replyTo ?: return@map message
        val target = byId[reply.messageId] ?: return@map message
        message.copy(
            replyTo = reply.copy(
                senderName = target.senderName ?: if (target.isMine) "Siz" else null,
                text = target.text ?: target.type.placeholderText(),
            ),
        )
    }
}

/** Short stand-in for the quoted preview of a media/system target with no text body. */
private fun MessageType.placeholderText(): String = when (this) {
    MessageType.Text -> "Xabar"
    MessageType.Image -> "Rasm"
    MessageType.Voice -> "Ovozli xabar"
    MessageType.System -> "Xizmat xabari"
}

/**
 * Stamps each message that opens a new calendar day with the day's label ("Bugun" /
 * "Kecha" / "dd.MM.yyyy"). A [ChatMessage.sentOn] different from the last labelled day
 * marks a day boundary.
 */
internal fun List<ChatMessage>.withDayLabels(): List<ChatMessage> {
    var lastDay: LocalDate? = null
    return map { message ->
        val day = message.sentOn
        // Messages without `sentOn` get no label and do not reset the run. The list is expected in
        // time order, or one day can be labelled twice.
        if (day != null && day != lastDay) {
            lastDay = day
            message.copy(dayLabel = day.toDayLabel())
        } else {
            message
        }
    }
}

/**
 * List row time: today → `HH:mm`, yesterday → "Kecha", older → `dd.MM.yyyy`. Falls
 * back to the raw server string when it can't be parsed, so the row never shows blank.
 */
private fun String?.toListTimeLabel(): String? {
    val raw = this?.takeIf { it.isNotBlank() } ?: return null
    val parsed = raw.toLocalDateTimeOrNull() ?: return raw
    val day = parsed.toLocalDate()
    return when {
        // "Today" is taken from the device clock and zone on every call, so labels change after
        // midnight.
        day == LocalDate.now() -> parsed.format(ClockFormatter)
        day == LocalDate.now().minusDays(1) -> "Kecha"
        else -> day.format(DayFormatter)
    }
}

private fun String?.toLocalDateTimeOrNull(): LocalDateTime? {
    val raw = this?.takeIf { it.isNotBlank() } ?: return null
    // Tried in order: an offset timestamp is shifted to the device zone, then ISO local
    // `yyyy-MM-ddTHH:mm[:ss]`, then the space-separated SQL form. Input that none of them parse
    // yields null.
    return runCatching { OffsetDateTime.parse(raw).atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime() }
        .recoverCatching { LocalDateTime.parse(raw) }
        .recoverCatching { LocalDateTime.parse(raw, SqlDateTimeFormatter) }
        .getOrNull()
}

private fun LocalDate.toDayLabel(): String = when {
    // Same day check as the list row; the result depends on when this runs.
    this == LocalDate.now() -> "Bugun"
    this == LocalDate.now().minusDays(1) -> "Kecha"
    else -> format(DayFormatter)
}

/**
 * Wraps a string as a `text/plain` multipart field.
 */
internal fun String.toPart(): RequestBody = toRequestBody(TextPartType)

/**
 * Maps a Retrofit error response to [WorkError]. A `404` that carries a server message
 * surfaces as [WorkError.Rejected]; a `404` without a parseable message is
 * [WorkError.NotFound].
 */
internal fun Response<*>.toWorkError(json: Json, bodyText: String? = null): WorkError {
    // OkHttp's `string()` reads the error body only once, so callers that already consumed it pass
    // it as [bodyText].
    val body = bodyText ?: errorBody()?.string()
    val serverMessage = body.extractServerMessage(json)
    return when (code()) {
        401 -> WorkError.Unauthorized
        403 -> WorkError.Rejected(serverMessage ?: "Ruxsat yo'q")
        404 -> serverMessage?.let { WorkError.Rejected(it) } ?: WorkError.NotFound
        // 500 is handled with 422 as a rejection carrying the server message, possibly null. Only
        // 501..599 map to [WorkError.Server].
        422, 500 -> WorkError.Rejected(serverMessage)
        in 501..599 -> WorkError.Server(code())
        else -> WorkError.Unknown("HTTP ${code()}")
    }
}

/**
 * Pulls a server message out of a JSON error body (`{"message"|"error": "..."}`). Otherwise
 * the trimmed raw body is used, unless it looks like HTML or exceeds [MaxServerMessageLength].
 */
private fun String?.extractServerMessage(json: Json): String? {
    // The body is trimmed before the blank check, so whitespace-only bodies give null.
    val raw = this?.trim().takeUnless { it.isNullOrBlank() } ?: return null
    // A body that is not a JSON object, or one with neither key, ends here as null and drops to
    // the raw-body fallback.
    val parsed = runCatching {
        val obj = json.parseToJsonElement(raw).jsonObject
        (obj["message"] ?: obj["error"]) as? JsonPrimitive
    }.getOrNull()?.content?.takeIf { it.isNotBlank() }
    // A non-JSON body is shown as is only when it is not HTML and has at most 300 characters, so a
    // 301-character body yields null.
    return parsed ?: raw.takeIf { !it.startsWith("<") && it.length <= MaxServerMessageLength }
}

// HTTP codes treated as a missing endpoint.
internal val EndpointMissingCodes = setOf(404, 405)
