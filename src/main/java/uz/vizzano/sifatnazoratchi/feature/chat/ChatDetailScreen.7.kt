package uz.vizzano.sifatnazoratchi.feature.chat

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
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
import androidx.compose.ui.unit.dp
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Pencil
import com.composables.icons.lucide.X
import uz.vizzano.sifatnazoratchi.core.ui.components.ChatInputField
import uz.vizzano.sifatnazoratchi.domain.chat.ReplyPreview
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Sizing
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

// Message composer at the bottom of the chat: the send-error line, the edit bar, the reply bar and the input row.
@Composable
private fun MessageComposer(
    draft: String,
    replyTo: ReplyPreview?,
    editing: Boolean,
    canSend: Boolean,
    sendError: String?,
    onDraftChange: (String) -> Unit,
    onSend: () -> Unit,
    onReplyCancel: () -> Unit,
    onEditCancel: () -> Unit,
) {
    // The background comes before navigationBarsPadding, so the card colour also fills the
    // navigation-bar inset below the input row.
    Column(
        Modifier
            .fillMaxWidth()
            .background(Palette.surfaceCard)
            .navigationBarsPadding(),
    ) {
        // Yuborish xatosi.
        AnimatedVisibility(visible = sendError != null, enter = expandVertically() + fadeIn(), exit = shrinkVertically() + fadeOut()) {
            // AnimatedVisibility keeps drawing this text while it shrinks out, and by then
            // sendError is already null, so orEmpty shows an empty line instead of failing.
            Text(
                text = sendError.orEmpty(),
                color = Palette.errorTextOnWhite, style = AppType.caption,
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Palette.error50)
                    .padding(horizontal = Spacing.s4, vertical = Spacing.s2),
            )
        }
        AnimatedVisibility(visible = editing, enter = expandVertically() + fadeIn(), exit = shrinkVertically() + fadeOut()) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(start = Spacing.s4, top = Spacing.s2, end = Spacing.s2),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The label beside the icon already describes it, so the icon has no content
                // description.
                Icon(
                    Lucide.Pencil, contentDescription = null, tint = Palette.primary600,
                    modifier = Modifier.size(Sizing.iconSm),
                )
                Spacer(Modifier.width(Spacing.s2))
                Text(
                    "Xabarni tahrirlash",
                    style = AppType.caption.copy(fontWeight = FontWeight.SemiBold),
                    color = Palette.primary600, modifier = Modifier.weight(1f),
                )
                // The box is touch-target sized while the icon stays small; clip comes before
                // clickable so the ripple is circular.
                Box(
                    Modifier
                        .size(Sizing.controlSmTouch)
                        .clip(CircleShape)
                        .clickable(onClick = onEditCancel),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        Lucide.X, contentDescription = "Tahrirlashni bekor qilish", tint = Palette.textMuted,
                        modifier = Modifier.size(Sizing.iconSm),
                    )
                }
            }
        }
        // replyTo is already null while the bar animates out, which is why ReplyPreviewBar accepts
        // a nullable preview.
        AnimatedVisibility(visible = replyTo != null, enter = expandVertically() + fadeIn(), exit = shrinkVertically() + fadeOut()) { ReplyPreviewBar(replyTo, onReplyCancel) }
        // Bottom alignment keeps the send button level with the last line as the input grows to
        // several lines.
        Row(
            Modifier
                .fillMaxWidth()
                .padding(Spacing.s3),
            horizontalArrangement = Arrangement.spacedBy(Spacing.s2),
            verticalAlignment = Alignment.Bottom,
        ) {
            // Weight gives the input all width the send button does not take.
            ChatInputField(draft, onDraftChange, "Xabar yozing", Modifier.weight(1f))
            SendButton(canSend, onSend)
        }
    }
}

@Composable
private fun ReplyPreviewBar(preview: ReplyPreview?, onCancel: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = Spacing.s4, vertical = Spacing.s2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier
                .width(3.dp)
                .height(32.dp)
                .clip(CircleShape)
                .background(Palette.primary600),
        )
        Spacer(Modifier.width(Spacing.s2))
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(1.dp)) {
            Text(
                preview?.senderName.orEmpty(),
                color = Palette.primary600, style = AppType.caption.copy(fontWeight = FontWeight.SemiBold),
            )
            // One line with ellipsis keeps the bar at a fixed height for any length of quoted
            // message.
            Text(
                text = preview?.text.orEmpty(),
                color = Palette.textMuted, style = AppType.caption, maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
        }
        // Same touch-target and circular-ripple layout as the edit bar's close button.
        Box(
            Modifier
                .size(Sizing.controlSmTouch)
                .clip(CircleShape)
                .clickable(onClick = onCancel),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                Lucide.X,
                contentDescription = "Javobni bekor qilish",
                tint = Palette.textMuted,
                modifier = Modifier.size(Sizing.iconSm),
            )
        }
    }
}
