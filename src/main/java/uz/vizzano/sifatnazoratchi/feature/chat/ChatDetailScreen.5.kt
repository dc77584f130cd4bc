package uz.vizzano.sifatnazoratchi.feature.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import uz.vizzano.sifatnazoratchi.core.format.formatPersonName
import uz.vizzano.sifatnazoratchi.domain.chat.MessageReaction
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

private val ReactionChipPadding = 3.dp
private val ReplyBarWidth = 2.dp
private val ReplyBarHeight = 28.dp

@Composable
private fun ReactionChip(
    reaction: MessageReaction,
    onDark: Boolean,
    onClick: () -> Unit,
) {
    // The clip comes before clickable so the press ripple stays inside the pill shape. Clickable
    // comes before padding so the padded area is tappable too.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(Radius.full))
            .clickable(onClick = onClick)
            .background(if (onDark) Palette.primary700 else Palette.surfaceSunken)
            .padding(horizontal = Spacing.s2, vertical = ReactionChipPadding),
        horizontalArrangement = Arrangement.spacedBy(Spacing.s1),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(reaction.emoji, style = AppType.bodySmall)
        // The count is shown as a raw integer with no abbreviation, so a count of 1200 renders as
        // "1200".
        Text(
            reaction.count.toString(),
            color = if (onDark) Palette.textOnColor else Palette.textSecondary,
            style = AppType.caption,
        )
    }
}

@Composable
private fun ReplyStrip(senderName: String?, text: String?, onDark: Boolean, onClick: (() -> Unit)? = null) {
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(Radius.xs))
            .background(if (onDark) Palette.primary700 else Palette.surfaceSunken)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = Spacing.s2, vertical = Spacing.s1),
        horizontalArrangement = Arrangement.spacedBy(Spacing.s2),
        verticalAlignment = Alignment.Top,
    ) {
        // The bar has a fixed 28dp height, so it does not stretch when the text line is absent.
        Box(
            Modifier
                .width(ReplyBarWidth)
                .height(ReplyBarHeight)
                .clip(RoundedCornerShape(Radius.full))
                .background(if (onDark) Palette.textOnColor else Palette.primary600),
        )
        Column {
            // A missing sender shows the fixed label, and formatPersonName only ever receives a
            // non-null name.
            Text(
                senderName?.let { formatPersonName(it) } ?: "Xabar",
                color = if (onDark) Palette.textOnColor else Palette.primary600,
                style = AppType.caption.copy(fontWeight = FontWeight.SemiBold),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // A null text drops the second line, leaving only the sender line.
            text?.let {
                Text(
                    it,
                    color = if (onDark) Palette.primary200 else Palette.textMuted,
                    style = AppType.caption,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
