package uz.vizzano.sifatnazoratchi.feature.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import uz.vizzano.sifatnazoratchi.core.ui.components.ShimmerBox
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

private val BubbleRadius = 18.dp

/**
 * Each value is the fraction of the row's width a placeholder bubble takes, so 0.55f fills 55%.
 * The list size sets the bubble count: five here.
 */
private val SkeletonWidths = listOf(0.55f, 0.4f, 0.7f, 0.35f, 0.6f)

private val SkeletonBubbleHeight = 44.dp

@Composable
private fun MessagesSkeleton() {
    Column(
        modifier = Modifier.fillMaxSize().padding(Spacing.S4),
        verticalArrangement = Arrangement.spacedBy(Spacing.S3),
    ) {
        SkeletonWidths.forEachIndexed { index, w ->
            // Placeholder bubbles alternate between the start and end sides.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = if (index % 2 == 0) Arrangement.Start else Arrangement.End,
            ) {
                // The fraction must stay below 1f. The leftover width is what lets the Row's
                // Start/End arrangement shift the bubble to a side; at full width every bubble
                // would look the same.
                ShimmerBox(Modifier.fillMaxWidth(w), height = SkeletonBubbleHeight, cornerRadius = BubbleRadius)
            }
        }
    }
}

@Composable
private fun EmptyConversation() {
    Column(
        modifier = Modifier.fillMaxSize().padding(Spacing.S6),
        verticalArrangement = Arrangement.spacedBy(Spacing.S2, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = "Xabarlar yo'q",
            color = Palette.textStrong,
            style = AppType.h3Mobile,
        )
        Text(
            text = "Birinchi xabarni yozing",
            color = Palette.textMuted,
            style = AppType.bodySmall,
            textAlign = TextAlign.Center,
        )
    }
}
