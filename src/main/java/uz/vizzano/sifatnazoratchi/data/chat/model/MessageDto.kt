/*
 * Describes one chat message decoded from JSON, mapping snake_case keys to properties. Only id is
 * required; every other field falls back to null, false or an empty list when its key is missing.
 * The reply_to value is decoded through LenientIntSerializer rather than the default Int decoding.
 */
package uz.vizzano.sifatnazoratchi.data.chat.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import uz.vizzano.sifatnazoratchi.core.network.LenientIntSerializer

/**
 * Without an id key, decoding fails, since id is the only property with no default.
 */
@Serializable
data class MessageDto(
    val id: Int,
    @SerialName("chat_id") val chatId: Int? = null,
    @SerialName("sender_id") val senderId: Int? = null,
    @SerialName("display_name") val displayName: String? = null,
    val type: String? = null,
    val content: String? = null,
    @SerialName("file_path") val filePath: String? = null,
    @SerialName("reply_to") @Serializable(with = LenientIntSerializer::class) val replyTo: Int? = null,
    @SerialName("forwarded_from") val forwardedFrom: Int? = null,
    val story: StoryRefDto? = null,
    @SerialName("is_masked") val isMasked: Boolean = false,
    val reactions: List<ReactionDto> = emptyList(),
    @SerialName("is_read") val isRead: Boolean? = null,
    @SerialName("read_at") val readAt: String? = null,
    @SerialName("read_count") val readCount: Int? = null,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
)
