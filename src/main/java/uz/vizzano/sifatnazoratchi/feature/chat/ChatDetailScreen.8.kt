package uz.vizzano.sifatnazoratchi.feature.chat

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.composables.icons.lucide.CornerUpLeft
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.SendHorizontal
import com.composables.icons.lucide.X
import uz.vizzano.sifatnazoratchi.core.format.formatPersonName
import uz.vizzano.sifatnazoratchi.domain.chat.ReplyPreview
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Sizing
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

// Reply banner: the replied-to sender and text, with a button that cancels the reply.
@Composable
private fun AnimatedVisibilityScope.replyPreviewContent(
    onCancel: () -> Unit,
    preview: ReplyPreview?,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = Spacing.S4,
                top = Spacing.S2,
                end = Spacing.S2,
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Decorative icon with no description, so screen readers skip it.
        Icon(
            imageVector = Lucide.CornerUpLeft,
            contentDescription = null,
            modifier = Modifier.size(Sizing.IconSm),
            tint = Palette.Primary600,
        )
        Spacer(Modifier.width(Spacing.S2))
        // weight(1f) gives the text column only the width left after the icons, so long names or
        // text are cut with an ellipsis instead of pushing the cancel button out of the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // A null preview or sender name falls back to a fixed label, so the banner always has
            // a title line.
            val senderLabel = preview?.senderName?.formatPersonName() ?: "Xabarga javob"
            Text(
                text = senderLabel,
                style = AppType.caption.copy(fontWeight = FontWeight.SemiBold),
                color = Palette.Primary600,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // With no text, the body line is left out and only the title shows.
            preview?.text?.let { bodyText ->
                Text(
                    text = bodyText,
                    style = AppType.caption,
                    color = Palette.TextMuted,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // The tap area uses the touch-target size while the icon inside stays small. Clipping
        // before clickable keeps the ripple circular.
        Box(
            modifier = Modifier
                .size(Sizing.ControlSmTouch)
                .clip(CircleShape)
                .clickable(onClick = onCancel),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Lucide.X,
                contentDescription = "Bekor qilish",
                modifier = Modifier.size(Sizing.IconSm),
                tint = Palette.TextMuted,
            )
        }
    }
}

/**
 * Circular send button whose background and icon tint both follow enabled.
 */
@Composable
private fun SendButton(enabled: Boolean, onClick: () -> Unit) {
    val bg = if (enabled) Palette.Primary600 else Palette.SurfaceSunken
    // clickable(enabled = enabled) makes a disabled button ignore taps, not just look grey.
    Box(
        modifier = Modifier
            .size(Sizing.FieldHeight)
            .clip(CircleShape)
            .background(bg)
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = Lucide.SendHorizontal,
            contentDescription = "Yuborish",
            modifier = Modifier.size(Sizing.IconMd),
            tint = if (enabled) Palette.TextOnColor else Palette.TextDisabled,
        )
    }
}
