package uz.vizzano.sifatnazoratchi.feature.orderdetail

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.composables.icons.lucide.Check
import com.composables.icons.lucide.Lucide
import uz.vizzano.sifatnazoratchi.core.format.formatSom
import uz.vizzano.sifatnazoratchi.domain.work.QcStageDetail
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Sizing
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

// --- Selection styling ---

private val SelectedBorderWidth = 2.dp

// --- Stage card ---

private val StageNumberSize = 32.dp
/**
 * The 20dp badge around a 12dp icon leaves a 4dp margin on each side.
 */
private val StageCheckSize = 20.dp
private val StageCheckIconSize = 12.dp

/**
 * Compact stage card. Numbered badge + name + unit price.
 * Selection paints the card primary + a check badge.
 */
@Composable
private fun StageCard(
    detail: QcStageDetail,
    number: Int,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // One shape for both clip and border keeps the outline aligned with the clipped corners.
    val shape = RoundedCornerShape(Radius.md)
    // The outer Box exists so the check badge can overlay the card's top-end corner without being
    // clipped by the card shape or laid out inside the Column.
    Box(modifier = modifier) {
        // Order matters: clip precedes background and clickable so the fill and touch ripple
        // follow the rounded corners. Padding comes last so the whole card, padding included, is
        // tappable. Border does not take layout space, so switching to the thicker selected border
        // never shifts the content.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(shape)
                .background(if (selected) Palette.primary50 else Palette.surfaceCard)
                .border(
                    width = if (selected) SelectedBorderWidth else Sizing.borderWidth,
                    color = if (selected) Palette.primary600 else Palette.borderSubtle,
                    shape = shape,
                )
                .clickable(onClick = onClick)
                .padding(horizontal = Spacing.s2, vertical = Spacing.s3),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Numbered badge.
            Box(
                modifier = Modifier
                    .size(StageNumberSize)
                    .clip(RoundedCornerShape(Radius.full))
                    .background(if (selected) Palette.primary100 else Palette.surfaceSunken),
                contentAlignment = Alignment.Center,
            ) {
                // The number is rendered exactly as passed. Any numbering offset is the caller's.
                Text(
                    text = number.toString(),
                    color = if (selected) Palette.primary700 else Palette.textMuted,
                    style = AppType.label,
                )
            }
            Spacer(modifier = Modifier.height(Spacing.s2))
            // Stage name — at most two lines, ellipsized beyond that.
            Text(
                text = detail.name,
                color = if (selected) Palette.primary700 else Palette.textPrimary,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = AppType.caption,
            )
            Spacer(modifier = Modifier.height(Spacing.s1))
            Text(
                text = "${formatSom(detail.unitPrice)} so'm",
                color = if (selected) Palette.primary600 else Palette.textMuted,
                textAlign = TextAlign.Center,
                maxLines = 1,
                style = AppType.caption,
            )
        }
        // Declared after the Column so it draws on top of the card.
        if (selected) {
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .size(StageCheckSize)
                    .clip(RoundedCornerShape(Radius.full))
                    .background(Palette.primary600),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Lucide.Check,
                    contentDescription = null,
                    modifier = Modifier.size(StageCheckIconSize),
                    tint = Palette.textOnColor,
                )
            }
        }
    }
}
