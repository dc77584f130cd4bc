package uz.vizzano.sifatnazoratchi.feature.orderdetail

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.composables.icons.lucide.ArrowLeft
import com.composables.icons.lucide.Lucide
import uz.vizzano.sifatnazoratchi.ui.theme.AppTypography
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Sizing
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

// Top app bar of the order detail screen: a back arrow button inside a row that sits
// below the status bar.
@Composable
private fun DetailAppBar(onBack: () -> Unit) {
    // Status bar inset is applied before the padding, so the padding adds below the bar instead of
    // being absorbed by it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .padding(horizontal = Spacing.S4, vertical = Spacing.S3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Clip comes before clickable so the press ripple stays inside the round shape over the
        // full touch-sized target, not just the icon.
        Box(
            modifier = Modifier
                .size(Sizing.ControlMdTouch)
                .clip(RoundedCornerShape(Radius.Full))
                .clickable(onClick = onBack),
            contentAlignment = Alignment.Center,
        ) {
            Icon(Lucide.ArrowLeft, contentDescription = "Orqaga", Modifier.size(Sizing.IconLg), tint = Palette.TextStrong)
        }
    }
}

@Composable
private fun StatsRow(order: OrderEntity) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Spacing.S4),
        horizontalArrangement = Arrangement.spacedBy(Spacing.S2),
    ) {
        // Equal weights split the row width evenly among the three cards after the spacing.
        StatCard(Modifier.weight(1f), "Jami", order.totalQty.toString(), Palette.TextStrong, Palette.CardSoft, Palette.Border)
        StatCard(Modifier.weight(1f), "Terilgan", order.scanned.toString(), Palette.SuccessGreen600, Palette.SuccessGreen50, Palette.SuccessGreen100)
        // Remaining is derived rather than stored, so it follows every scan: for example, totalQty
        // 120 and scanned 45 show 75.
        StatCard(Modifier.weight(1f), "Qolgan", (order.totalQty - order.scanned).toString(), Palette.PrimaryGold700, Palette.PrimaryGold50, Palette.PrimaryGold100)
    }
}

@Composable
private fun StatCard(modifier: Modifier, label: String, value: String, valueColor: Color, bg: Color, bd: Color) {
    // Clip precedes the background so its fill takes the rounded shape, and the border uses the
    // same shape so its outline matches those corners.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(Radius.Xl2))
            .background(bg)
            .border(1.dp, bd, RoundedCornerShape(Radius.Xl2))
            .padding(Spacing.S3),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(label, style = AppTypography.Caption, color = Palette.TextMuted)
        Text(value, style = AppTypography.HeadingLg, color = valueColor)
    }
}
