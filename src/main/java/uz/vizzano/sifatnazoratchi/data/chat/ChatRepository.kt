package uz.vizzano.sifatnazoratchi.data.chat

import uz.vizzano.sifatnazoratchi.domain.chat.ChatContact
import uz.vizzano.sifatnazoratchi.domain.chat.ChatMessage
import uz.vizzano.sifatnazoratchi.domain.chat.ChatSummary
import uz.vizzano.sifatnazoratchi.domain.chat.GroupMembers
import uz.vizzano.sifatnazoratchi.domain.chat.MessageReaction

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

    suspend fun sendText(chatId: Int, text: String, replyToId: Int?, currentUserId: Int?): ChatResult<ChatMessage?>

    suspend fun sendTyping(chatId: Int, isTyping: Boolean): ChatResult<Unit>

    suspend fun sendFirstText(userId: Int, text: String, currentUserId: Int?): ChatResult<ChatMessage?>

    suspend fun sendStoryReply(storyId: Int, text: String, currentUserId: Int?): ChatResult<ChatMessage?>

    suspend fun sendComplaint(text: String): ChatResult<Int?>

    suspend fun sendComplaintMessage(text: String): ChatResult<ChatMessage?>

    suspend fun markRead(messageId: Int): ChatResult<Unit>

    suspend fun markChatRead(chatId: Int): ChatResult<Unit>

    suspend fun isBlocked(userId: Int): ChatResult<Boolean>

    /**
     * The Boolean in the result is separate from the requested block flag, so callers should not
     * assume the two match.
     */
    suspend fun setBlocked(userId: Int, block: Boolean): ChatResult<Boolean>

    suspend fun editMessage(messageId: Int, text: String, currentUserId: Int?): ChatResult<ChatMessage?>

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
