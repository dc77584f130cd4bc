package uz.vizzano.sifatnazoratchi.feature.orderdetail

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.window.Dialog
import com.composables.icons.lucide.CircleCheck
import com.composables.icons.lucide.CircleX
import com.composables.icons.lucide.Lucide
import uz.vizzano.sifatnazoratchi.core.format.formatQuantity
import uz.vizzano.sifatnazoratchi.domain.work.QcStageDetail
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Sizing
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

@Composable
private fun VerdictCard(
    stage: QcStageDetail?,
    enabled: Boolean,
    onDefectClick: () -> Unit,
    onGoodClick: () -> Unit
) {
    val shape = RoundedCornerShape(Radius.xxl)
    // The same shape is used for clip and border so the outline matches the clipped corners.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(Palette.surfaceCard)
            .border(Sizing.borderWidth, Palette.borderSubtle, shape)
            .padding(Spacing.s4),
        horizontalArrangement = Arrangement.spacedBy(Spacing.s3),
        verticalAlignment = Alignment.Top,
    ) {
        VerdictButton(
            icon = Lucide.CircleX,
            count = stage?.failCount ?: 0,
            label = "Yaroqsiz",
            contentColor = Palette.error600,
            background = Palette.error50,
            enabled = enabled,
            onClick = onDefectClick,
            modifier = Modifier.weight(1f),
        )
        VerdictButton(
            icon = Lucide.CircleCheck,
            count = stage?.goodCount ?: 0,
            label = "Sifatli",
            contentColor = Palette.success600,
            background = Palette.success50,
            enabled = enabled,
            onClick = onGoodClick,
            modifier = Modifier.weight(1f),
        )
    }
}

@Composable
private fun VerdictButton(
    icon: ImageVector,
    count: Int,
    label: String,
    contentColor: Color,
    background: Color,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Clip comes before background and clickable so the fill and ripple follow the rounded
    // corners. Padding comes after clickable, so the padded area is also tappable.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(Radius.lg))
            .background(background)
            .clickable(enabled = enabled, onClick = onClick)
            .padding(vertical = Spacing.s5),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(Sizing.iconXl),
            tint = contentColor,
        )
        Spacer(Modifier.height(Spacing.s2))
        Text(
            text = formatQuantity(count),
            color = contentColor,
            style = AppType.kpiMobile,
        )
        Spacer(Modifier.height(Spacing.s1))
        Text(
            text = label,
            color = contentColor,
            style = AppType.bodySmall,
        )
    }
}

@Composable
private fun GoodConfirmDialog(
    stageName: String,
    isSubmitting: Boolean,
    error: String?,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // A back press or a tap outside also calls onDismiss, even while isSubmitting is true.
    Dialog(onDismissRequest = onDismiss) {
        // Arguments are passed by position, and onDismiss and onConfirm share the same type, so
        // swapping them would still compile but reverse the buttons' actions.
        GoodConfirmDialogContent(stageName, error, isSubmitting, onDismiss, onConfirm)
    }
}
