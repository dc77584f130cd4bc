/*
 * In groups with isMine set, stories whose ids are in seenIds are marked viewed and hasUnseen is
 * recomputed; other groups pass through unchanged.
 */
@file:JvmName("StoryViewModelKt")

package uz.vizzano.sifatnazoratchi.feature.story

import uz.vizzano.sifatnazoratchi.domain.story.StoryGroup

internal fun List<StoryGroup>.withLocalSeen(
    seenIds: Set<Int>,
): List<StoryGroup> = map { group ->
    if (group.isMine) {
        val updated = group.stories.map { story ->
            if (!story.viewedByMe && story.id in seenIds) {
                story.copy(viewedByMe = true)
            } else {
                story
            }
        }
        // If unviewed stories 1 and 2 meet seenIds {1}, story 2 stays unviewed, so hasUnseen stays
        // true.
        group.copy(
            hasUnseen = updated.any { !it.viewedByMe },
            stories = updated,
        )
    } else {
        group
    }
}
