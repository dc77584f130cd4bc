package uz.vizzano.sifatnazoratchi.feature.chat

import java.time.format.DateTimeFormatter

import uz.vizzano.sifatnazoratchi.domain.chat.MessageReaction
import uz.vizzano.sifatnazoratchi.domain.chat.MessageType

private const val MembersSearchDebounceMs = 350L

private const val MessagePageSize = 30

private const val TypingThrottleMs = 3_000L

private const val StopTypingDelayMs = 1_000L

private const val TypingExpiryMs = 5_000L

internal val ClockFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm")

internal fun List<MessageReaction>.toggledLocally(
    emoji: String,
    removing: Boolean,
): List<MessageReaction> {
    // The user's own reactions are stripped first, so they hold at most one. An own entry whose
    // count would fall to zero is dropped.
    val stripped = mapNotNull { existing ->
        when {
            !existing.mine -> existing
            existing.count - 1 <= 0 -> null
            else -> existing.copy(count = existing.count - 1, mine = false)
        }
    }
    if (removing) return stripped
    val match = stripped.find { it.emoji == emoji }
    // Example: [👍 2 mine, ❤️ 1] adding ❤️ gives [👍 1, ❤️ 2 mine]. Adding 😮 instead gives [👍 1, ❤️
    // 1, 😮 1 mine].
    return if (match != null) {
        stripped.map { existing ->
            if (existing.emoji == emoji) {
                existing.copy(count = existing.count + 1, mine = true)
            } else {
                existing
            }
        }
    } else {
        stripped + MessageReaction(emoji = emoji, count = 1, mine = true)
    }
}

fun MessageType.replyPlaceholder(): String =
    when (this) {
        MessageType.Image -> "Rasm"
        MessageType.Voice -> "Ovozli xabar"
        MessageType.System -> "Xizmat xabari"
        MessageType.Text -> "Xabar"
    }

/** Emoji offered as quick reactions. */
val QuickReactions: List<String> = listOf("👍", "❤️", "😂", "😮", "😢", "🙏")
