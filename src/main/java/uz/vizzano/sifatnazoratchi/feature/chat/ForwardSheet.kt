/*
 * Shows a modal bottom sheet where the user picks a chat to forward a message to, and reports the
 * chosen chat's id through onSelect. ForwardSheet picks one of three bodies: a shimmer skeleton,
 * an empty notice, or a fixed-column lazy grid of ForwardTile cells. Each tile draws a
 * ForwardAvatar above the chat's name. The skeleton reuses the grid's column count and avatar
 * size, so the placeholder lines up with the real layout. Closing the sheet and acting on a
 * selection are both left to the caller through the two callbacks.
 */
package uz.vizzano.sifatnazoratchi.feature.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.ShieldQuestion
import com.composables.icons.lucide.User
import com.composables.icons.lucide.Users

import uz.vizzano.sifatnazoratchi.core.ui.components.AppAsyncImage
import uz.vizzano.sifatnazoratchi.core.ui.components.ShimmerBox
import uz.vizzano.sifatnazoratchi.domain.chat.ChatKind
import uz.vizzano.sifatnazoratchi.domain.chat.ChatMessage
import uz.vizzano.sifatnazoratchi.domain.chat.ChatSummary
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Sizing
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

/**
 * Used by both the grid and the skeleton rows, so changing it changes both layouts together.
 */
private const val ForwardColumns = 4
/**
 * With four columns this gives 3 × 4 = 12 placeholder tiles while targets are loading.
 */
private const val SkeletonRows = 3
/**
 * Caps the grid's height, so a long target list scrolls inside the grid instead of growing the
 * sheet.
 */
private val GridMaxHeight = 400.dp
private val AvatarSize = 56.dp
/**
 * A fixed height makes tiles with one-line and two-line names equally tall, which keeps grid rows
 * aligned.
 */
private val TileNameHeight = 32.dp
private const val TileNameLines = 2

/**
 * Tanlangan xabarni qaysi chatga uzatishni so'raydigan bottom-sheet. `message = null`
 * bo'lsa hech narsa ko'rsatilmaydi.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ForwardSheet(
    message: ChatMessage?,
    targets: List<ChatSummary>?,
    onSelect: (targetChatId: Int) -> Unit,
    onDismiss: () -> Unit,
) {
    // Only the nullness of message is used here, and returning before ModalBottomSheet removes the
    // sheet from composition entirely.
    if (message == null) return
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = Palette.surfaceCard,
    ) {
        // Keeps the last grid row and the empty notice above the system navigation bar.
        Column(modifier = Modifier.navigationBarsPadding()) {
            Text(
                text = "Qaysi chatga yuborilsin?",
                style = AppType.h2Mobile,
                color = Palette.textStrong,
                modifier = Modifier.padding(horizontal = Spacing.s4),
            )
            Spacer(Modifier.height(Spacing.s3))
            // A null target list is still loading and shows shimmer placeholders; an empty one means
            // there is no other chat to forward to.
            if (targets == null) {
                ForwardSkeleton()
            } else if (targets.isEmpty()) {
                Text(
                    text = "Boshqa suhbat yo'q",
                    style = AppType.bodySmall,
                    color = Palette.textMuted,
                    modifier = Modifier.padding(horizontal = Spacing.s4, vertical = Spacing.s4),
                )
            } else {
                LazyVerticalGrid(
                    columns = GridCells.Fixed(ForwardColumns),
                    modifier = Modifier.heightIn(max = GridMaxHeight),
                    contentPadding = PaddingValues(
                        horizontal = Spacing.s2,
                        vertical = Spacing.s2,
                    ),
                ) {
                    // Keying by id keeps each tile's identity stable when the list changes, so
                    // chat ids must be unique; duplicate keys make the lazy grid throw.
                    items(targets, key = { it.id }) { chat ->
                        ForwardTile(
                            chat = chat,
                            onClick = { onSelect(chat.id) },
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun ForwardTile(chat: ChatSummary, onClick: () -> Unit) {
    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(Radius.lg))
            .clickable(onClick = onClick)
            .padding(horizontal = Spacing.s1, vertical = Spacing.s2),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        ForwardAvatar(chat)
        Spacer(Modifier.height(Spacing.s2))
        Text(
            text = chat.displayName,
            style = AppType.caption,
            color = Palette.textPrimary,
            textAlign = TextAlign.Center,
            maxLines = TileNameLines,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.height(TileNameHeight),
        )
    }
}

@Composable
private fun ForwardAvatar(chat: ChatSummary) {
    // This when has no else branch, so adding a new ChatKind breaks compilation here until an icon
    // is chosen for it.
    val icon = when (chat.kind) {
        ChatKind.Complaint -> Lucide.ShieldQuestion
        ChatKind.Group -> Lucide.Users
        ChatKind.Personal -> Lucide.User
    }
    // Complaint chats get the warning tint and background, and every other kind shares the muted
    // colors.
    val tint = when (chat.kind) {
        ChatKind.Complaint -> Palette.warning600
        else -> Palette.textMuted
    }
    val bg = when (chat.kind) {
        ChatKind.Complaint -> Palette.warning100
        else -> Palette.surfaceSunken
    }
    Box(
        modifier = Modifier
            .size(AvatarSize)
            .clip(CircleShape)
            .background(bg),
        contentAlignment = Alignment.Center,
    ) {
        // When an image URL is present, the icon and tint above go unused, and the background
        // circle stays behind the image.
        if (chat.imageUrl != null) {
            AppAsyncImage(
                model = chat.imageUrl,
                contentDescription = null,
                modifier = Modifier
                    .size(AvatarSize)
                    .clip(CircleShape),
            )
        } else {
            Icon(
                imageVector = icon,
                contentDescription = null,
                tint = tint,
                modifier = Modifier.size(Sizing.iconMd),
            )
        }
    }
}

@Composable
private fun ForwardSkeleton() {
    Column(
        modifier = Modifier.padding(horizontal = Spacing.s3),
        verticalArrangement = Arrangement.spacedBy(Spacing.s3),
    ) {
        repeat(SkeletonRows) {
            // Each cell gets weight 1f, so the row splits its width equally across ForwardColumns
            // cells, matching GridCells.Fixed in the real grid.
            Row(horizontalArrangement = Arrangement.spacedBy(Spacing.s2), verticalAlignment = Alignment.Top) {
                repeat(ForwardColumns) {
                    Column(
                        modifier = Modifier.weight(1f),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        ShimmerBox(Modifier.size(AvatarSize), AvatarSize, AvatarSize)
                        Spacer(Modifier.height(Spacing.s2))
                        // The name placeholder is 80% of the cell width, so adjacent name bars
                        // stay separated.
                        ShimmerBox(Modifier.fillMaxWidth(0.8f), Spacing.s3)
                    }
                }
            }
        }
        // Extra bottom space so the skeleton does not end flush with the sheet's edge.
        Spacer(Modifier.height(Spacing.s4))
    }
}
