/*
 * Converts story DTOs from the network layer into domain models and wraps strings as text request
 * bodies, alongside photo upload limits. A group maps each nested story and is dropped when none
 * survive. A story is dropped when its media path gives no absolute URL. Reactions and viewers
 * always map, with missing text defaulting to empty or null and blank text treated as absent.
 */
@file:JvmName("StoryRepositoryKt")

package uz.vizzano.sifatnazoratchi.data.story

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import uz.vizzano.sifatnazoratchi.core.format.toLocalDateTimeOrNull
import uz.vizzano.sifatnazoratchi.core.network.toAbsoluteMediaUrl
import uz.vizzano.sifatnazoratchi.data.story.model.StoryDto
import uz.vizzano.sifatnazoratchi.data.story.model.StoryGroupDto
import uz.vizzano.sifatnazoratchi.data.story.model.StoryReactionDto
import uz.vizzano.sifatnazoratchi.data.story.model.StoryViewerDto
import uz.vizzano.sifatnazoratchi.domain.story.Story
import uz.vizzano.sifatnazoratchi.domain.story.StoryGroup
import uz.vizzano.sifatnazoratchi.domain.story.StoryMediaType
import uz.vizzano.sifatnazoratchi.domain.story.StoryReaction
import uz.vizzano.sifatnazoratchi.domain.story.StoryViewer

/**
 * Returns null when no nested story survives, so a list of groups can skip it with mapNotNull;
 * isMine holds only when a non-null current id equals employeeId.
 */
internal fun StoryGroupDto.toDomain(currentEmployeeId: Int?): StoryGroup? {
    // Nested stories are mapped with no user id, so a reaction's mine is always false inside groups.
    val domainStories = stories.mapNotNull { it.toDomain(null) }
    if (domainStories.isEmpty()) return null
    return StoryGroup(
        employeeId = employeeId,
        name = employeeName.orEmpty(),
        avatarUrl = employeeImg.toAbsoluteMediaUrl(),
        hasUnseen = hasUnseen,
        stories = domainStories,
        isMine = currentEmployeeId != null && currentEmployeeId == employeeId,
    )
}

internal fun StoryDto.toDomain(currentUserId: Int?): Story? {
    val url = mediaPath.toAbsoluteMediaUrl() ?: return null
    return Story(
        id = id,
        mediaUrl = url,
        mediaType = StoryMediaType.fromApi(mediaType),
        caption = caption?.takeIf { it.isNotBlank() },
        createdAt = createdAt.toLocalDateTimeOrNull(),
        viewedByMe = viewedByMe,
        viewsCount = viewsCount ?: 0,
        reactions = reactions.map { it.toDomain(currentUserId) },
    )
}

/**
 * Count falls back to the number of userIds when the server count is zero or negative: count 0
 * with userIds [3, 7] gives 2; mine needs a non-null user id listed in userIds.
 */
internal fun StoryReactionDto.toDomain(currentUserId: Int?): StoryReaction =
    StoryReaction(
        emoji = emoji.orEmpty(),
        count = if (count > 0) count else userIds.size,
        mine = currentUserId != null && currentUserId in userIds,
    )

internal fun StoryViewerDto.toDomain(): StoryViewer =
    StoryViewer(
        userId = userId,
        name = name.orEmpty(),
        avatarUrl = img.toAbsoluteMediaUrl(),
        viewedAt = viewedAt.toLocalDateTimeOrNull(),
        reaction = reaction?.takeIf { it.isNotBlank() },
    )

/**
 * Sends a plain string as a text/plain request body.
 */
internal fun String.toTextPart(): RequestBody = toRequestBody("text/plain".toMediaType())

// Photo upload limits: longest image side in px, maximum upload size (50 MB) and JPEG quality.
internal const val MaxImageEdge = 1920
internal const val MaxUploadBytes = 50L * 1024 * 1024
internal const val JpegQuality = 85
