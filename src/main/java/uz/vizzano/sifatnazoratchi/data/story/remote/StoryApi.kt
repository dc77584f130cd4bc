/*
 * Declares the Retrofit suspend endpoints for stories: list story groups, fetch one story, upload
 * a new story, list viewers, add or remove a reaction, and delete a story. Every call returns the
 * raw Retrofit Response, so callers check the status code and error body themselves.
 */
package uz.vizzano.sifatnazoratchi.data.story.remote

import uz.vizzano.sifatnazoratchi.data.story.model.StoryDto
import uz.vizzano.sifatnazoratchi.data.story.model.StoryGroupDto
import uz.vizzano.sifatnazoratchi.data.story.model.StoryReactionsResponse
import uz.vizzano.sifatnazoratchi.data.story.model.StoryViewerDto
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

interface StoryApi {

    @GET("stories")
    suspend fun stories(): Response<List<StoryGroupDto>>

    @GET("stories/{story}")
    suspend fun story(@Path("story") storyId: Int): Response<StoryDto>

    /**
     * The media part carries its own form field name and filename. The caption goes out as a
     * "caption" part only when it is non-null, because Retrofit skips null part values.
     */
    @Multipart
    @POST("stories")
    suspend fun create(
        @Part media: MultipartBody.Part,
        @Part("caption") caption: RequestBody? = null,
    ): Response<StoryDto>

    @GET("stories/{story}/viewers")
    suspend fun viewers(@Path("story") storyId: Int): Response<List<StoryViewerDto>>

    /**
     * The emoji is sent as a JSON body. Both react and removeReaction identify the story only by
     * its path id and return a StoryReactionsResponse.
     */
    @POST("stories/{story}/reactions")
    suspend fun react(
        @Path("story") storyId: Int,
        @Body body: StoryReactionRequest,
    ): Response<StoryReactionsResponse>

    @DELETE("stories/{story}/reactions")
    suspend fun removeReaction(@Path("story") storyId: Int): Response<StoryReactionsResponse>

    @DELETE("stories/{story}")
    suspend fun delete(@Path("story") storyId: Int): Response<Unit>
}
