/*
 * Declares the Retrofit endpoints for chats, messages, reactions, read and typing signals,
 * contacts, personal chats, blocking, complaints and group members. Every method is a suspend
 * function that returns Retrofit's Response wrapper, so a non-2xx status comes back as a value
 * instead of an exception. Callers must therefore check isSuccessful and read the error body
 * themselves. Paths are relative and resolve against the base URL of the Retrofit instance that
 * builds this interface.
 */
package uz.vizzano.sifatnazoratchi.data.chat.remote

import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import uz.vizzano.sifatnazoratchi.data.chat.model.BlockResponseDto
import uz.vizzano.sifatnazoratchi.data.chat.model.BlockedUserDto
import uz.vizzano.sifatnazoratchi.data.chat.model.ChatDto
import uz.vizzano.sifatnazoratchi.data.chat.model.ComplaintEnvelopeDto
import uz.vizzano.sifatnazoratchi.data.chat.model.ContactPageDto
import uz.vizzano.sifatnazoratchi.data.chat.model.EditedMessageDto
import uz.vizzano.sifatnazoratchi.data.chat.model.GroupMembersResponse
import uz.vizzano.sifatnazoratchi.data.chat.model.MessageEnvelopeDto
import uz.vizzano.sifatnazoratchi.data.chat.model.MessagePageDto
import uz.vizzano.sifatnazoratchi.data.chat.model.PersonalChatDto
import uz.vizzano.sifatnazoratchi.data.chat.model.ReactionsResponse
import uz.vizzano.sifatnazoratchi.data.chat.model.ReadResponse

interface ChatApi {

    @GET("chats")
    suspend fun chats(): Response<List<ChatDto>>

    @GET("chats/{chat}/messages")
    suspend fun messages(
        @Path("chat") chatId: Int,
        @Query("page") page: Int? = null
    ): Response<MessagePageDto>

    /**
     * Multipart lets a file travel with the text fields. Retrofit omits any null part, so a plain
     * text message sends only type and content, and a reply also sends reply_to.
     */
    @Multipart
    @POST("chats/{chat}/messages")
    suspend fun sendMessage(
        @Path("chat") chatId: Int,
        @Part("type") type: RequestBody,
        @Part("content") content: RequestBody? = null,
        @Part("reply_to") replyTo: RequestBody? = null,
        @Part file: MultipartBody.Part? = null
    ): Response<MessageEnvelopeDto>

    @DELETE("messages/{id}")
    suspend fun deleteMessage(@Path("id") messageId: Int): Response<Unit>

    @PATCH("messages/{message}")
    suspend fun editMessage(
        @Path("message") messageId: Int,
        @Body body: Map<String, String>
    ): Response<EditedMessageDto>

    @POST("messages/{message}/reactions")
    suspend fun react(
        @Path("message") messageId: Int,
        @Body body: Map<String, String>
    ): Response<ReactionsResponse>

    /**
     * This call sends no body: the request identifies the message only through its id in the path.
     */
    @DELETE("messages/{message}/reactions")
    suspend fun removeReaction(@Path("message") messageId: Int): Response<ReactionsResponse>

    @POST("messages/{message}/forward")
    suspend fun forwardMessage(
        @Path("message") messageId: Int,
        @Body body: Map<String, Int>
    ): Response<EditedMessageDto>

    @POST("messages/{message}/read")
    suspend fun markRead(@Path("message") messageId: Int): Response<Unit>

    @POST("chats/{chat}/read")
    suspend fun markChatRead(
        @Path("chat") chatId: Int,
        @Body body: Map<String, Int> = emptyMap()
    ): Response<ReadResponse>

    @POST("chats/{chat}/typing")
    suspend fun typing(
        @Path("chat") chatId: Int,
        @Body body: Map<String, Boolean>
    ): Response<Unit>

    @GET("contacts")
    suspend fun contacts(
        @Query("search") search: String = "",
        @Query("page") page: Int? = null
    ): Response<ContactPageDto>

    @POST("chats/personal")
    suspend fun createPersonalChat(
        @Body body: Map<String, Int>
    ): Response<PersonalChatDto>

    /**
     * This method shares the chats/personal/send endpoint with sendStoryReply. Here the target is
     * given by user_id, there is no file part, and content may be omitted.
     */
    @Multipart
    @POST("chats/personal/send")
    suspend fun sendFirstMessage(
        @Part("user_id") userId: RequestBody,
        @Part("type") type: RequestBody,
        @Part("content") content: RequestBody? = null
    ): Response<MessageEnvelopeDto>

    /**
     * This uses the same endpoint as sendFirstMessage but is keyed by story_id instead of user_id.
     * Content is required here, so the request always includes the text.
     */
    @Multipart
    @POST("chats/personal/send")
    suspend fun sendStoryReply(
        @Part("story_id") storyId: RequestBody,
        @Part("type") type: RequestBody,
        @Part("content") content: RequestBody
    ): Response<MessageEnvelopeDto>

    /**
     * Block and unblock use the same path and differ only by HTTP method: POST adds the block and
     * DELETE removes it.
     */
    @POST("users/{user}/block")
    suspend fun blockUser(@Path("user") userId: Int): Response<BlockResponseDto>

    @DELETE("users/{user}/block")
    suspend fun unblockUser(@Path("user") userId: Int): Response<BlockResponseDto>

    @GET("blocks")
    suspend fun blocks(): Response<List<BlockedUserDto>>

    @POST("complaints")
    suspend fun sendComplaint(
        @Body body: Map<String, String>
    ): Response<ComplaintEnvelopeDto>

    /**
     * A null search is left out of the query string, so the request then carries only the chat id.
     */
    @GET("chats/{chat}/members")
    suspend fun groupMembers(
        @Path("chat") chatId: Int,
        @Query("search") search: String? = null
    ): Response<GroupMembersResponse>
}
