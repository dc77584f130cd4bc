package uz.vizzano.sifatnazoratchi.domain.story

/**
 * One emoji with its reaction count on a story.
 */
data class StoryReaction(
    val emoji: String,
    val count: Int,
    /** True when the current viewer has left this emoji on the story. */
    val mine: Boolean,
)
