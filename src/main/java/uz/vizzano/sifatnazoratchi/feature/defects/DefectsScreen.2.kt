package uz.vizzano.sifatnazoratchi.feature.defects

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.composables.icons.lucide.CircleAlert
import com.composables.icons.lucide.Lucide
import uz.vizzano.sifatnazoratchi.core.ui.components.SecondaryButton
import uz.vizzano.sifatnazoratchi.core.ui.components.ShimmerBox
import uz.vizzano.sifatnazoratchi.core.ui.components.shimmerBackground
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Sizing
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

@Composable
private fun LoadingList() {
    Column(
        modifier = Modifier.padding(horizontal = Spacing.s4),
        verticalArrangement = Arrangement.spacedBy(Spacing.s4),
    ) {
        // Always two placeholder cards, whatever count the real list later has.
        repeat(2) {
            // The same shape feeds both clip and border so the outline follows the rounded
            // corners, and clip comes before background so the fill is cut to those corners too.
            val shape = RoundedCornerShape(Radius.xxl)
            Column(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .clip(shape)
                        .background(Palette.surfaceCard)
                        .border(Sizing.borderWidth, Palette.borderSubtle, shape),
            ) {
                // Height follows width at 4:3, so a 360dp-wide card gets a 270dp-tall placeholder.
                Box(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .aspectRatio(4f / 3f)
                            .shimmerBackground(),
                )
                Column(modifier = Modifier.padding(Spacing.s4)) {
                    // Widths are fractions of the padded inner column, staggered at 0.5, 0.8 and
                    // 0.6.
                    ShimmerBox(width = Modifier.fillMaxWidth(0.5f), height = 20.dp)
                    Spacer(Modifier.height(Spacing.s3))
                    ShimmerBox(width = Modifier.fillMaxWidth(0.8f))
                    Spacer(Modifier.height(Spacing.s2))
                    ShimmerBox(width = Modifier.fillMaxWidth(0.6f))
                }
            }
        }
    }
}

@Composable
private fun ErrorBlock(message: String, onRetry: () -> Unit) {
    // spacedBy with CenterVertically keeps fixed gaps between items while centering the group in
    // the full-size column.
    Column(
        modifier = Modifier.fillMaxSize().padding(Spacing.s6),
        verticalArrangement = Arrangement.spacedBy(Spacing.s4, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(
            imageVector = Lucide.CircleAlert,
            contentDescription = null,
            modifier = Modifier.size(Sizing.iconXl),
            tint = Palette.textMuted,
        )
        Text(message, color = Palette.textPrimary, style = AppType.body)
        SecondaryButton("Qayta urinish", onClick = onRetry)
    }
}
