package uz.vizzano.sifatnazoratchi.feature.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.composables.icons.lucide.Lock
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Play
import uz.vizzano.sifatnazoratchi.core.ui.components.AppAsyncImage
import uz.vizzano.sifatnazoratchi.domain.chat.StoryRef
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Sizing
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

/**
 * Used for both the thumbnail and the accent bar height, so the two stay aligned.
 */
private val StoryThumbSize = 36.dp

private val ReplyBarWidth = 2.dp

/**
 * A thumbnail + caption strip for the story a message reacted to, on a
 * primary-tinted background when [onDark] and a sunken surface otherwise.
 */
@Composable
private fun StoryReplyStrip(ref: StoryRef, onDark: Boolean) {
    // Clipping comes before the background so the fill takes the rounded corners.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(Radius.xs))
            .background(if (onDark) Palette.primary700 else Palette.surfaceSunken)
            .padding(horizontal = Spacing.s2, vertical = Spacing.s1),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Spacing.s2),
    ) {
        // The bar's height equals the thumbnail size, so the strip keeps the same height whether a
        // thumbnail or only the expired note is shown.
        Box(
            modifier = Modifier
                .width(ReplyBarWidth)
                .height(StoryThumbSize)
                .clip(RoundedCornerShape(Radius.full))
                .background(if (onDark) Palette.textOnColor else Palette.primary600),
        )
        // An expired story shows the note even if it still has a URL.
        if (ref.expired || ref.mediaUrl == null) {
            // No media left to preview, so only a short note is shown.
            Text(
                "Story muddati tugagan",
                color = if (onDark) Palette.primary200 else Palette.textMuted,
                style = AppType.caption,
            )
        } else {
            // Videos get a play-icon tile instead of having their URL loaded as an image.
            if (ref.isVideo()) {
                Box(
                    modifier = Modifier
                        .size(StoryThumbSize)
                        .clip(RoundedCornerShape(Radius.xs))
                        .background(if (onDark) Palette.primary600 else Palette.surfaceCard),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        Lucide.Play,
                        "Video story",
                        Modifier.size(Sizing.iconSm),
                        if (onDark) Palette.textOnColor else Palette.primary600,
                    )
                }
            } else {
                AppAsyncImage(
                    url = ref.mediaUrl,
                    contentDescription = "Story",
                    modifier = Modifier
                        .size(StoryThumbSize)
                        .clip(RoundedCornerShape(Radius.xs)),
                )
            }
        }
        // The label is shown in every branch, including the expired one.
        Text(
            "Story",
            color = if (onDark) Palette.textOnColor else Palette.primary600,
            style = AppType.caption.copy(fontWeight = FontWeight.SemiBold),
        )
    }
}

/**
 * Shown in place of the composer bar in groups where only leadership may write.
 */
@Composable
private fun ReadOnlyNotice() {
    // The background comes before the insets so the card colour runs under the navigation bar,
    // with the inner padding added above the inset.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Palette.surfaceCard)
            .navigationBarsPadding()
            .padding(horizontal = Spacing.s4, vertical = Spacing.s4),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Spacing.s2, Alignment.CenterHorizontally),
    ) {
        // The icon has no content description because the text beside it carries the message.
        Icon(Lucide.Lock, contentDescription = null, modifier = Modifier.size(Sizing.iconSm), tint = Palette.textMuted)
        Text(
            "Bu guruhga faqat rahbariyat yozadi",
            color = Palette.textMuted,
            style = AppType.caption,
            textAlign = TextAlign.Center,
        )
    }
}
