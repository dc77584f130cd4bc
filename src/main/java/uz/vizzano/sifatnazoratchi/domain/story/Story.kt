/*
 * Holds one story's media, caption, own-view flag, view count and reactions.
 */
package uz.vizzano.sifatnazoratchi.domain.story

import java.time.LocalDateTime

/**
 * viewsCount and reactions default to zero and empty when omitted.
 */
data class Story(
    val id: Int,
    val mediaUrl: String,
    val mediaType: StoryMediaType,
    val caption: String?,
    val createdAt: LocalDateTime?,
    val viewedByMe: Boolean,
    val viewsCount: Int = 0,
    val reactions: List<StoryReaction> = emptyList(),
) {
    /** Mening qo'ygan reaksiyam (yoki yo'q). */
    val myReaction: String? get() = reactions.firstOrNull { it.mine }?.emoji
}
