/*
 * Wraps a chat HTTP API behind ChatRepository, turning each Retrofit response from ChatApi into a
 * ChatResult of domain types. Every public method runs its request inside call, which turns thrown
 * timeouts, IO errors and other exceptions into WorkError failures and rethrows coroutine
 * cancellation. Non-success responses go through failure, which converts them using the injected
 * Json. Successful bodies are mapped to domain objects; a missing list becomes an empty success,
 * while a missing single object becomes an Unknown failure. Apart from the injected api and json,
 * the class keeps no state between calls.
 */
package uz.vizzano.sifatnazoratchi.data.chat

import java.io.IOException
import java.net.SocketTimeoutException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.serialization.json.Json
import retrofit2.Response
import uz.vizzano.sifatnazoratchi.data.chat.remote.ChatApi
import uz.vizzano.sifatnazoratchi.domain.chat.ChatContact
import uz.vizzano.sifatnazoratchi.domain.chat.ChatMessage
import uz.vizzano.sifatnazoratchi.domain.chat.ChatSummary
import uz.vizzano.sifatnazoratchi.domain.chat.GroupMembers
import uz.vizzano.sifatnazoratchi.domain.chat.MessageReaction
import uz.vizzano.sifatnazoratchi.domain.chat.MessageType
import uz.vizzano.sifatnazoratchi.domain.work.WorkError

/**
 * The instance holds only its two injected collaborators, so concurrent callers share no mutable
 * state through it.
 */
@Singleton
class ChatRepositoryImpl @Inject constructor(
    private val api: ChatApi,
    private val json: Json,
) : ChatRepository {

    override suspend fun chats(): ChatResult<List<ChatSummary>> = call {
        val response = api.chats()
        if (response.isSuccessful) {
            // A null body yields an empty success; distinctBy keeps the first chat for each id, so
            // ids [3, 5, 3] become [3, 5] before mapping.
            ChatResult.Success(response.body().orEmpty().distinctBy { it.id }.map { it.toDomain() })
        } else failure(response)
    }

    override suspend fun messages(chatId: Int, page: Int?, currentUserId: Int?): ChatResult<List<ChatMessage>> = call {
        val response = api.messages(chatId, page)
        if (response.isSuccessful) {
            // A null body or null data gives an empty list, and duplicates by id are dropped
            // before mapping. Reversal happens before withReplyPreviews and withDayLabels, so both
            // steps see the list in the order the caller receives it.
            val messages = response.body()?.data.orEmpty()
                .distinctBy { it.id }
                .map { it.toDomain(currentUserId) }
                .reversed()
            ChatResult.Success(messages.withReplyPreviews().withDayLabels())
        } else failure(response)
    }

    override suspend fun sendText(
        chatId: Int,
        text: String,
        replyToId: Int?,
        currentUserId: Int?,
    ): ChatResult<ChatMessage> = call {
        // The message type and text go as multipart parts, and replyTo is null when replyToId is
        // null.
        val response = api.sendMessage(
            chatId = chatId,
            type = MessageType.Text.api.toPart(),
            content = text.toPart(),
            replyTo = replyToId?.toString()?.toPart(),
        )
        // A successful response with no data is reported as an Unknown failure, not as a success.
        if (response.isSuccessful) {
            response.body()?.data
                ?.toDomain(currentUserId, forceMine = true)
                ?.let { ChatResult.Success(it) }
                ?: ChatResult.Failure(WorkError.Unknown("Javob bo'sh"))
        } else failure(response)
    }

    override suspend fun sendFirstText(
        userId: Int,
        text: String,
        currentUserId: Int?,
    ): ChatResult<ChatMessage> = call {
        // Unlike sendText there is no chat id yet, so the recipient's user id is sent as a text
        // part.
        val response = api.sendFirstMessage(
            userId = userId.toString().toPart(),
            type = MessageType.Text.api.toPart(),
            content = text.toPart(),
        )
        if (response.isSuccessful) {
            response.body()?.data
                ?.toDomain(currentUserId, forceMine = true)
                ?.let { ChatResult.Success(it) }
                ?: ChatResult.Failure(WorkError.Unknown("Javob bo'sh"))
        } else failure(response)
    }

    override suspend fun sendStoryReply(
        storyId: Int,
        text: String,
        currentUserId: Int?,
    ): ChatResult<ChatMessage> = call {
        // The story id travels as a text part, and the reply is always sent with the Text message
        // type.
        val response = api.sendStoryReply(
            storyId = storyId.toString().toPart(),
            type = MessageType.Text.api.toPart(),
            content = text.toPart(),
        )
        if (response.isSuccessful) {
            response.body()?.data
                ?.toDomain(currentUserId, forceMine = true)
                ?.let { ChatResult.Success(it) }
                ?: ChatResult.Failure(WorkError.Unknown("Javob bo'sh"))
        } else failure(response)
    }

    /**
     * The result is the chat id from the response; a success whose body has no chatId becomes an
     * Unknown failure.
     */
    override suspend fun sendComplaint(text: String): ChatResult<Int> = call {
        val response = api.sendComplaint(mapOf("content" to text))
        if (response.isSuccessful) {
            response.body()?.chatId?.let { ChatResult.Success(it) }
                ?: ChatResult.Failure(WorkError.Unknown("Murojaat id si kelmadi"))
        } else failure(response)
    }

    override suspend fun sendComplaintMessage(text: String): ChatResult<ChatMessage> = call {
        // Files a new complaint through sendComplaint's endpoint (a complaint's first message).
        // Only the returned message is used, and its author is not compared against a user id.
        val response = api.sendComplaint(mapOf("content" to text))
        if (response.isSuccessful) {
            // The reply's message field is mapped with a null currentUserId, and forceMine = true
            // is passed.
            response.body()?.message
                ?.toDomain(currentUserId = null, forceMine = true)
                ?.let { ChatResult.Success(it) }
                ?: ChatResult.Failure(WorkError.Unknown("Javob bo'sh"))
        } else failure(response)
    }

    override suspend fun openPersonalChat(userId: Int): ChatResult<Int> = call {
        val response = api.createPersonalChat(mapOf("user_id" to userId))
        if (response.isSuccessful) {
            // The top-level id is preferred and the nested chat id is the fallback, so a body with
            // id null and chat.id 7 yields 7.
            val body = response.body()
            (body?.id ?: body?.chat?.id)
                ?.let { ChatResult.Success(it) }
                ?: ChatResult.Failure(WorkError.Unknown("Chat id kelmadi"))
        } else failure(response)
    }

    /**
     * The Unit-returning calls ignore any response body and report only whether the status was
     * successful.
     */
    override suspend fun markChatRead(chatId: Int): ChatResult<Unit> = call {
        val response = api.markChatRead(chatId)
        if (response.isSuccessful) ChatResult.Success(Unit) else failure(response)
    }

    override suspend fun markRead(messageId: Int): ChatResult<Unit> = call {
        val response = api.markRead(messageId)
        if (response.isSuccessful) ChatResult.Success(Unit) else failure(response)
    }

    override suspend fun sendTyping(chatId: Int, isTyping: Boolean): ChatResult<Unit> = call {
        val response = api.typing(chatId, mapOf("is_typing" to isTyping))
        if (response.isSuccessful) ChatResult.Success(Unit) else failure(response)
    }

    override suspend fun react(
        messageId: Int,
        emoji: String,
        currentUserId: Int?,
    ): ChatResult<List<MessageReaction>> = call {
        // The reactions list in the response is mapped with currentUserId, and a missing list
        // becomes an empty success; removeReaction follows the same shape.
        val response = api.react(messageId, mapOf("emoji" to emoji))
        if (response.isSuccessful) {
            ChatResult.Success(
                response.body()?.reactions.orEmpty().map { it.toDomain(currentUserId) },
            )
        } else failure(response)
    }

    override suspend fun removeReaction(
        messageId: Int,
        currentUserId: Int?,
    ): ChatResult<List<MessageReaction>> = call {
        val response = api.removeReaction(messageId)
        if (response.isSuccessful) {
            ChatResult.Success(
                response.body()?.reactions.orEmpty().map { it.toDomain(currentUserId) },
            )
        } else failure(response)
    }

    override suspend fun deleteMessage(messageId: Int): ChatResult<Unit> = call {
        val response = api.deleteMessage(messageId)
        if (response.isSuccessful) ChatResult.Success(Unit) else failure(response)
    }

    override suspend fun editMessage(
        messageId: Int,
        text: String,
        currentUserId: Int?,
    ): ChatResult<ChatMessage> = call {
        val response = api.editMessage(messageId, mapOf("content" to text))
        if (response.isSuccessful) {
            // An edit maps the returned message the same way as a send, and an empty body becomes
            // an Unknown failure.
            response.body()?.message
                ?.toDomain(currentUserId, forceMine = true)
                ?.let { ChatResult.Success(it) }
                ?: ChatResult.Failure(WorkError.Unknown("Javob bo'sh"))
        } else failure(response)
    }

    override suspend fun forwardMessage(
        messageId: Int,
        targetChatId: Int,
    ): ChatResult<Unit> = call {
        val response = api.forwardMessage(messageId, mapOf("chat_id" to targetChatId))
        if (response.isSuccessful) ChatResult.Success(Unit) else failure(response)
    }

    override suspend fun groupMembers(chatId: Int, search: String?): ChatResult<GroupMembers> = call {
        // A blank search is sent as null, so "  " is passed the same way as no search at all.
        val response = api.groupMembers(chatId, search?.takeIf { it.isNotBlank() })
        // The status-code check comes first, so a code listed in EndpointMissingCodes becomes an
        // empty success even when isSuccessful would be false.
        when {
            response.code() in EndpointMissingCodes ->
                // Endpoint missing on the backend: keep the sheet alive with
                // an empty roster rather than erroring.
                ChatResult.Success(GroupMembers())
            response.isSuccessful -> {
                val body = response.body()
                // mapNotNull drops members whose mapping returns null, so when the body has no
                // count, the count equals only the members that survived mapping.
                val members = body?.members.orEmpty().mapNotNull { it.toDomain() }
                ChatResult.Success(
                    GroupMembers(
                        members = members,
                        count = body?.count ?: members.size,
                        myPermissions = body?.myPermissions?.toDomain(),
                    ),
                )
            }
            else -> failure(response)
        }
    }

    override suspend fun contacts(search: String, page: Int?): ChatResult<ContactPage> = call {
        // hasMore depends only on whether links.next is present; e.g. a page whose links.next is
        // null reports hasMore = false even when data is non-empty.
        val response = api.contacts(search, page)
        if (response.isSuccessful) {
            val body = response.body()
            ChatResult.Success(
                ContactPage(
                    contacts = body?.data.orEmpty().map { it.toDomain() },
                    hasMore = body?.links?.next != null,
                ),
            )
        } else failure(response)
    }

    override suspend fun findContactByName(name: String): ChatResult<ChatContact?> = call {
        val response = api.contacts(search = name, page = null)
        if (response.isSuccessful) {
            val contacts = response.body()?.data.orEmpty().map { it.toDomain() }
            // A case-insensitive exact name wins; otherwise a lone result is accepted. For
            // example, searching "ali" with only "Alisher" returned yields Alisher, while two
            // non-matching results yield null.
            val match = contacts.firstOrNull { it.name.equals(name, ignoreCase = true) }
                ?: contacts.singleOrNull()
            ChatResult.Success(match)
        } else failure(response)
    }

    override suspend fun findContactByEmployeeId(employeeId: Int, name: String): ChatResult<ChatContact?> = call {
        // The name narrows the server search, but the match is made on employeeId. Only contacts
        // returned for page = null are examined, and no match is a success holding null.
        val response = api.contacts(search = name, page = null)
        if (response.isSuccessful) {
            ChatResult.Success(
                response.body()?.data.orEmpty().map { it.toDomain() }
                    .firstOrNull { it.employeeId == employeeId },
            )
        } else failure(response)
    }

    override suspend fun setBlocked(userId: Int, block: Boolean): ChatResult<Boolean> = call {
        // The block flag chooses the endpoint; both calls take only the user id.
        val response = if (block) api.blockUser(userId) else api.unblockUser(userId)
        if (response.isSuccessful) {
            // When the response carries no blocked flag, fall back to the requested state.
            ChatResult.Success(response.body()?.isBlocked ?: block)
        } else failure(response)
    }

    override suspend fun isBlocked(userId: Int): ChatResult<Boolean> = call {
        // The whole block list is fetched and searched for the user id, so a null body reports
        // false.
        val response = api.blocks()
        if (response.isSuccessful) {
            ChatResult.Success(response.body().orEmpty().any { it.userId == userId })
        } else failure(response)
    }

    // region Plumbing -----------------------------------------------------

    /** Folds thrown exceptions into the explicit failure vocabulary. */
    private inline fun <T> call(block: () -> ChatResult<T>): ChatResult<T> =
        try {
            // Cancellation is passed on; any other exception thrown by block becomes Unknown
            // carrying its message, so callers see every other outcome as a ChatResult.
            block()
        } catch (e: SocketTimeoutException) {
            // SocketTimeoutException is a subclass of IOException, so this clause must stay ahead
            // of the IOException one, or timeouts would be reported as Network.
            ChatResult.Failure(WorkError.Timeout)
        } catch (e: IOException) {
            // Any other IOException, such as a failed connection, is reported as a Network
            // failure.
            ChatResult.Failure(WorkError.Network)
        } catch (e: CancellationException) {
            // CancellationException is an Exception, so it must be caught before the last clause.
            // Rethrowing it lets coroutine cancellation propagate, since call is inline and the
            // block runs inside the caller's suspend function.
            throw e
        } catch (e: Exception) {
            // The message may be null, in which case Unknown is built with null.
            ChatResult.Failure(WorkError.Unknown(e.message))
        }

    /**
     * Every non-success response is converted by toWorkError with the injected Json, so all
     * methods report HTTP errors the same way.
     */
    private fun failure(response: Response<*>): ChatResult.Failure =
        ChatResult.Failure(response.toWorkError(json))

    // endregion
}
