package uz.vizzano.sifatnazoratchi.feature.orderdetail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import uz.vizzano.sifatnazoratchi.core.ui.components.SecondaryButton
import uz.vizzano.sifatnazoratchi.core.ui.components.ShimmerBox
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

/**
 * Fixed skeleton heights that do not follow the loaded content; together they give 500.dp plus the
 * gaps between boxes.
 */
private val InfoSkeletonHeight = 220.dp
private val StagesSkeletonHeight = 180.dp
private val EarningsSkeletonHeight = 100.dp

/* -------------------------------- Ilovacha holatlari -------------------------------- */

/** Yuklanayotgan holat — bog‘liq shimmer qatlamlar. */
@Composable
internal fun LoadingBlock() {
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.s4)) {
        // Boxes go earnings, info, stages, unlike the order the heights are declared; each box
        // uses its own named height.
        ShimmerBox(Modifier.fillMaxWidth(), EarningsSkeletonHeight, Radius.xxl)
        ShimmerBox(Modifier.fillMaxWidth(), InfoSkeletonHeight, Radius.xxl)
        ShimmerBox(Modifier.fillMaxWidth(), StagesSkeletonHeight, Radius.xxl)
    }
}

/** Xato holati va qayta urinish. */
@Composable
private fun ErrorBlock(message: String, onRetry: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = Spacing.s10),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The message is shown unchanged. An empty string still leaves the spacer and retry
        // button.
        Text(message, style = AppType.body, color = Palette.textPrimary)
        Spacer(Modifier.height(Spacing.s4))
        // Each click calls onRetry directly, and nothing here blocks repeated taps.
        SecondaryButton(label = "Qayta urinish", onClick = onRetry)
    }
}
