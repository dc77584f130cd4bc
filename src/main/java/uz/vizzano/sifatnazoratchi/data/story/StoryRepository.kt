package uz.vizzano.sifatnazoratchi.data.story

import android.net.Uri

import uz.vizzano.sifatnazoratchi.domain.story.Story
import uz.vizzano.sifatnazoratchi.domain.story.StoryGroup
import uz.vizzano.sifatnazoratchi.domain.story.StoryReaction
import uz.vizzano.sifatnazoratchi.domain.story.StoryViewer

/** Stories. Failures are reported as a [StoryResult.Failure]. */
interface StoryRepository {

    /** Active stories grouped per employee. */
    suspend fun stories(currentEmployeeId: Int?): StoryResult<List<StoryGroup>>

    /** Detail for one story. */
    suspend fun story(storyId: Int, currentUserId: Int?): StoryResult<Story>

    /** Who has seen a story. */
    suspend fun viewers(storyId: Int): StoryResult<List<StoryViewer>>

    /** Set the current user's reaction to a story. Returns the updated reaction list. */
    suspend fun react(storyId: Int, emoji: String, currentUserId: Int?): StoryResult<List<StoryReaction>>

    /** Remove the current user's reaction. Returns the updated reaction list. */
    suspend fun removeReaction(storyId: Int, currentUserId: Int?): StoryResult<List<StoryReaction>>

    /** Post a story from the media at [uri] with the given [caption]. */
    suspend fun create(uri: Uri, caption: String?): StoryResult<Story>

    /**
     * Delete one story. Success carries only Unit, so callers just check Success or Failure.
     * Errors come back as a Failure wrapping a WorkError, not as a thrown exception.
     */
    suspend fun delete(storyId: Int): StoryResult<Unit>
}
