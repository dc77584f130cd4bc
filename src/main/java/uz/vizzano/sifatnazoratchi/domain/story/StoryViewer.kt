/*
 * Describes one person who viewed a story; only the name is always present, and any other field
 * may be null.
 */
package uz.vizzano.sifatnazoratchi.domain.story

import java.time.LocalDateTime

data class StoryViewer(
    val userId: Int?,
    val name: String,
    val avatarUrl: String?,
    val viewedAt: LocalDateTime?,
    val reaction: String?,
)
