package uz.vizzano.sifatnazoratchi.feature.orderdetail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import uz.vizzano.sifatnazoratchi.core.format.formatSom
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

// Earnings card colours: gradient ends and the muted caption text.
private val EarningsGradientStart = Color(0xFF12B37E)
private val EarningsGradientEnd = Color(0xFF0E9C86)
/**
 * Alpha 0xCC is 204/255, so this is white at about 80% opacity.
 */
private val EarningsMutedText = Color(0xCCFFFFFF)

@Composable
private fun EarningsCard(today: Double, total: Double) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Radius.xxl))
            .background(Brush.horizontalGradient(listOf(EarningsGradientStart, EarningsGradientEnd)))
            .padding(Spacing.s5),
    ) {
        // SpaceBetween pins today's earnings to the start edge and the balance to the end edge.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Column {
                Text("Bugun", style = AppType.label, color = Palette.textOnColor)
                Spacer(Modifier.height(Spacing.s1))
                Row(verticalAlignment = Alignment.Bottom) {
                    Text(formatSom(today), style = AppType.kpiMobile, color = Palette.textOnColor)
                    Spacer(Modifier.width(Spacing.s1))
                    // The Row aligns children by their bottom edges, not text baselines, so this
                    // bottom padding lifts the smaller unit label to sit nearer the large figure's
                    // baseline.
                    Text("so'm", style = AppType.bodySmall, color = Palette.textOnColor, modifier = Modifier.padding(bottom = Spacing.s1))
                }
            }
            Column(horizontalAlignment = Alignment.End) {
                Text("Umumiy balans", style = AppType.caption, color = EarningsMutedText)
                Spacer(Modifier.height(Spacing.s1))
                // The unit is joined into one string here, so it shares the label style, unlike
                // today's figure.
                Text("${formatSom(total)} so'm", style = AppType.label, color = Palette.textOnColor)
            }
        }
    }
}
