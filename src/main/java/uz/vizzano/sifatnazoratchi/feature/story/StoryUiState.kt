package uz.vizzano.sifatnazoratchi.feature.story

import uz.vizzano.sifatnazoratchi.domain.story.StoryGroup
import uz.vizzano.sifatnazoratchi.domain.story.StoryViewer

/**
 * Story UI state.
 */
data class StoryUiState(
    /** Employee story groups. */
    val groups: List<StoryGroup> = emptyList(),
    val isLoading: Boolean = true,
    /** Error from loading the story groups. */
    val error: String? = null,
    /** Whether the rail is expanded. */
    val expanded: Boolean = false,
    /** When non-null, the story sheet for this group is open. */
    val openGroup: StoryGroup? = null,
    /** Viewers of the open story. */
    val viewers: List<StoryViewer>? = null,
    val isViewersLoading: Boolean = false,
    /** Error from loading the viewers. */
    val viewersError: String? = null,
    /** Whether a story upload is in progress. */
    val isUploading: Boolean = false,
    /** Whether a reply is being sent. */
    val isReplySending: Boolean = false,
    /** Whether a reply was sent. */
    val replySent: Boolean = false,
)
