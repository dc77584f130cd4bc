/*
 * Shows a bottom sheet of actions for one chat message, or nothing when the message is null. The
 * sheet stacks an optional reaction picker, a short preview of the message and a column of action
 * rows. Each action row and reaction button only hands the message, plus the picked emoji for
 * reactions, to a caller callback. Apart from the sheet's own expansion state it keeps no state,
 * and dismissal is reported through onDismiss. Which rows appear depends on canReply, whether the
 * message has text and whether it is the caller's own.
 */
package uz.vizzano.sifatnazoratchi.feature.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.composables.icons.lucide.Copy
import com.composables.icons.lucide.Forward
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Pencil
import com.composables.icons.lucide.Reply
import com.composables.icons.lucide.Trash2
import uz.vizzano.sifatnazoratchi.domain.chat.ChatMessage
import uz.vizzano.sifatnazoratchi.domain.chat.MessageType
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Sizing
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

/**
 * Message long-press menu. A quick-reaction emoji row on top, then the contextual
 * actions: reply, forward, copy (text messages), edit (own text messages) and
 * delete (own messages).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MessageActionsSheet(
    message: ChatMessage?,
    canReply: Boolean = true,
    onReply: (ChatMessage) -> Unit,
    onEdit: (ChatMessage) -> Unit,
    onForward: (ChatMessage) -> Unit,
    onDelete: (ChatMessage) -> Unit,
    onCopy: (ChatMessage) -> Unit,
    onReact: (ChatMessage, String) -> Unit,
    onDismiss: () -> Unit,
) {
    // The early return lets callers keep the sheet in the composition and open it just by
    // supplying a message; no sheet state is remembered while the message is null.
    val msg = message ?: return
    // skipPartiallyExpanded makes the sheet open straight to full height rather than stopping at a
    // half-expanded state.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = Palette.surfaceCard,
    ) {
        // navigationBarsPadding keeps the last action row above the system navigation bar.
        Column(Modifier.fillMaxWidth().navigationBarsPadding()) {
            // Reactions are offered on every non-system message.
            if (msg.type != MessageType.System) {
                // Only the first reaction flagged as mine is highlighted; if the caller has not
                // reacted, selected is null and no button is marked.
                val mine = msg.reactions.firstOrNull { it.mine }?.emoji
                ReactionPicker(selected = mine, onPick = { onReact(msg, it) })
                Spacer(Modifier.height(Spacing.s3))
            }
            MessagePreview(msg)
            Spacer(Modifier.height(Spacing.s2))
            // Example: someone else's text message with canReply true gets reply, forward and copy
            // rows; the caller's own message without text gets reply, forward and delete, with no
            // copy or edit since both need text.
            if (canReply) ActionRow(Lucide.Reply, "Javob berish") { onReply(msg) }
            ActionRow(Lucide.Forward, "Boshqa chatga yuborish") { onForward(msg) }
            if (msg.text != null) ActionRow(Lucide.Copy, "Nusxalash") { onCopy(msg) }
            if (msg.isMine) {
                if (msg.text != null) ActionRow(Lucide.Pencil, "Tahrirlash") { onEdit(msg) }
                // The error tint is passed to ActionRow, which applies it to both the label and
                // the icon of the delete row.
                ActionRow(Lucide.Trash2, "O'chirish", tint = Palette.errorTextOnWhite) { onDelete(msg) }
            }
            Spacer(Modifier.height(Spacing.s4))
        }
    }
}

/**
 * Fixed circular tap target shared by every emoji button in the picker.
 */
private val ReactionButtonSize = 44.dp

/** Row of the fixed [QuickReactions] emoji; [selected] (the caller's own reaction) is highlighted. */
@Composable
private fun ReactionPicker(selected: String?, onPick: (String) -> Unit) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
        modifier = Modifier.fillMaxWidth().padding(horizontal = Spacing.s4),
    ) {
        // SpaceBetween spreads the buttons across the padded width whatever number of emoji
        // QuickReactions holds.
        QuickReactions.forEach { emoji ->
            val isSelected = emoji == selected
            Box(
                contentAlignment = Alignment.Center,
                modifier =
                    Modifier
                        .size(ReactionButtonSize)
                        .clip(CircleShape)
                        .background(if (isSelected) Palette.primary50 else Color.Transparent)
                        .then(
                            if (isSelected) {
                                // The border is added only for the selected emoji; the else branch
                                // passes a bare Modifier so the chain is left unchanged.
                                Modifier.border(Sizing.borderWidth, Palette.primary600, CircleShape)
                            } else {
                                Modifier
                            },
                        ).clickable { onPick(emoji) },
            ) {
                Text(text = emoji, style = AppType.h3)
            }
        }
    }
}

/**
 * Shows at most two ellipsized lines of the message text; a message without text falls back to the
 * placeholder its type supplies.
 */
@Composable
private fun MessagePreview(message: ChatMessage) {
    Row(
        verticalAlignment = Alignment.Top,
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(horizontal = Spacing.s4)
                .background(Palette.surfaceSunken, RoundedCornerShape(Radius.lg))
                .padding(Spacing.s3),
    ) {
        Text(
            text = message.text ?: message.type.replyPlaceholder(),
            color = Palette.textMuted,
            style = AppType.bodySmall,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * One full-width tappable row with the label on the left and the icon on the right, both coloured
 * by tint.
 */
@Composable
private fun ActionRow(
    icon: ImageVector,
    label: String,
    tint: Color = Palette.textPrimary,
    onClick: () -> Unit,
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
        modifier =
            Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick)
                .padding(horizontal = Spacing.s4, vertical = Spacing.s3),
    ) {
        Text(text = label, color = tint, style = AppType.body)
        // contentDescription is null because the label text in the same row already names the
        // action.
        Icon(icon, contentDescription = null, tint = tint, modifier = Modifier.size(Sizing.iconMd))
    }
}
