package uz.vizzano.sifatnazoratchi.feature.chat

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.composables.icons.lucide.Check
import com.composables.icons.lucide.CheckCheck
import com.composables.icons.lucide.CircleAlert
import com.composables.icons.lucide.Clock
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Mic
import uz.vizzano.sifatnazoratchi.core.format.formatPersonName
import uz.vizzano.sifatnazoratchi.core.ui.components.AppAsyncImage
import uz.vizzano.sifatnazoratchi.domain.chat.ChatMessage
import uz.vizzano.sifatnazoratchi.domain.chat.DeliveryStatus
import uz.vizzano.sifatnazoratchi.domain.chat.MessageType
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Sizing
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

private val BubbleRadius = 18.dp
private val BubbleTailRadius = 6.dp
private val ImageHeight = 200.dp
private val BubbleMaxWidth = 280.dp

// Draws one chat message with its sender, forwarded label, reply and story
// strips, media, voice label, text, reactions, edited mark, time and delivery icon.
@Composable
fun MessageBubble(
    message: ChatMessage,
    showSender: Boolean,
    isGroup: Boolean,
    highlighted: Boolean,
    onLongPress: () -> Unit,
    onRetry: () -> Unit,
    onReactionClick: (String) -> Unit,
    onReplyStripClick: (() -> Unit)? = null,
) {
    val mine = message.isMine
    // The small tail corner sits on the sender's side: bottom-end for own messages, bottom-start
    // for others.
    val shape = RoundedCornerShape(
        topStart = BubbleRadius,
        topEnd = BubbleRadius,
        bottomStart = if (mine) BubbleRadius else BubbleTailRadius,
        bottomEnd = if (mine) BubbleTailRadius else BubbleRadius,
    )
    val bubbleColor = if (mine) Palette.primary600 else Palette.surfaceCard
    // Resting colour that the highlight fades back to once highlighted turns false.
    val rest = bubbleColor
    val flash = if (mine) Palette.primary800 else Palette.neutral200
    // Switching highlighted animates over 200 ms between flash and rest instead of jumping, so a
    // bubble scrolled to from a reply briefly darkens and then returns.
    val bubbleBg by animateColorAsState(
        targetValue = if (highlighted) flash else rest,
        animationSpec = tween(durationMillis = 200),
        label = "replyHighlight",
    )
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = if (mine) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Modifier order matters here. Clip comes before background and the click handler, so the
        // colour and the press ripple follow the rounded shape. Padding comes last, so the padded
        // area is still inside the touch target.
        Column(
            modifier = Modifier
                .widthIn(max = BubbleMaxWidth)
                .alpha(if (message.delivery == DeliveryStatus.Sending) 0.65f else 1f)
                .clip(shape)
                .background(bubbleBg)
                .then(
                    if (mine) Modifier else Modifier.border(Sizing.borderWidth, Palette.borderSubtle, shape),
                )
                .combinedClickable(
                    enabled = message.delivery != DeliveryStatus.Sending,
                    onLongClick = onLongPress,
                    onClick = {
                        if (message.delivery == DeliveryStatus.Failed) onRetry()
                    },
                )
                .padding(horizontal = Spacing.s3, vertical = Spacing.s2),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Masked senders show their name exactly as given, in the warning colour. Only
            // unmasked names go through formatPersonName.
            if (showSender && message.senderName != null) {
                Text(
                    text = if (message.isMasked) message.senderName else formatPersonName(message.senderName),
                    color = if (message.isMasked) Palette.warning600 else Palette.primary600,
                    style = AppType.label.copy(fontWeight = FontWeight.SemiBold),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.height(2.dp))
            }
            if (message.isForwarded) {
                Text(
                    text = "Ko'chirilgan xabar",
                    color = if (mine) Palette.primary200 else Palette.textMuted,
                    style = AppType.caption,
                )
                Spacer(Modifier.height(2.dp))
            }
            message.replyTo?.let { ref ->
                ReplyStrip(
                    senderName = ref.senderName,
                    text = ref.text,
                    mine = mine,
                    onClick = onReplyStripClick,
                )
                Spacer(Modifier.height(Spacing.s1))
            }
            message.storyRef?.let { ref ->
                StoryReplyStrip(ref = ref, mine = mine)
                Spacer(Modifier.height(Spacing.s1))
            }
            // An Image message without fileUrl draws no image, leaving only any text.
            if (message.type == MessageType.Image && message.fileUrl != null) {
                AppAsyncImage(
                    model = message.fileUrl,
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(ImageHeight)
                        .clip(RoundedCornerShape(Radius.sm)),
                )
                // The gap is added only when a caption follows, so a bare image has no trailing
                // space above the footer.
                if (message.text != null) Spacer(Modifier.height(Spacing.s2))
            }
            // Voice messages show only a fixed label here, with no playback control.
            if (message.type == MessageType.Voice) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(Spacing.s2),
                ) {
                    Icon(
                        imageVector = Lucide.Mic,
                        contentDescription = null,
                        modifier = Modifier.size(Sizing.iconMd),
                        tint = if (mine) Palette.textOnColor else Palette.primary600,
                    )
                    Text(
                        text = "Ovozli xabar",
                        color = if (mine) Palette.textOnColor else Palette.textPrimary,
                        style = AppType.body,
                    )
                }
                if (message.text != null) Spacer(Modifier.height(Spacing.s2))
            }
            message.text?.let { text ->
                Text(
                    text = text,
                    color = if (mine) Palette.textOnColor else Palette.textPrimary,
                    style = AppType.body,
                )
            }
            Spacer(Modifier.height(2.dp))
            // The footer is pinned to the bubble's end edge even though the column content is
            // start-aligned.
            Row(
                modifier = Modifier.align(Alignment.End),
                horizontalArrangement = Arrangement.spacedBy(Spacing.s2),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                message.reactions.forEach { reaction ->
                    ReactionChip(
                        reaction = reaction,
                        mine = mine,
                        onClick = { onReactionClick(reaction.emoji) },
                    )
                }
                Row(horizontalArrangement = Arrangement.spacedBy(2.dp), verticalAlignment = Alignment.CenterVertically) {
                    if (message.isEdited) {
                        Text(
                            text = "tahrirlangan",
                            color = if (mine) Palette.primary200 else Palette.textDisabled,
                            style = AppType.caption,
                        )
                    }
                    message.time?.let { time ->
                        Text(
                            text = time,
                            color = if (mine) Palette.primary200 else Palette.textMuted,
                            style = AppType.caption,
                        )
                    }
                    // Delivery icons and read counts appear only on the user's own messages.
                    if (mine) when (message.delivery) {
                        DeliveryStatus.Sending -> Icon(
                            imageVector = Lucide.Clock,
                            contentDescription = "Yuborilmoqda",
                            modifier = Modifier.size(Sizing.iconXs),
                            tint = Palette.primary200,
                        )
                        DeliveryStatus.Failed -> Icon(
                            imageVector = Lucide.CircleAlert,
                            contentDescription = "Yuborilmadi",
                            modifier = Modifier.size(Sizing.iconXs),
                            tint = Palette.error200,
                        )
                        DeliveryStatus.Sent -> {
                            // The read count is shown only in groups and only when it is positive.
                            if (isGroup && message.readCount > 0) {
                                Text(
                                    text = message.readCount.toString(),
                                    color = Palette.textOnColor,
                                    style = AppType.caption,
                                )
                            }
                            // A Sent message shows a single check only when isRead is false and
                            // readCount is zero or less. For example, isRead = false with
                            // readCount = 2 still shows the double check.
                            val unread = !message.isRead && message.readCount <= 0
                            Icon(
                                imageVector = if (unread) Lucide.Check else Lucide.CheckCheck,
                                contentDescription = null,
                                modifier = Modifier.size(Sizing.iconXs),
                                tint = if (unread) Palette.primary200 else Palette.textOnColor,
                            )
                        }
                    }
                }
            }
        }
    }
}
