package uz.vizzano.sifatnazoratchi.feature.orderdetail

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.text.style.TextOverflow
import com.composables.icons.lucide.ChevronDown
import com.composables.icons.lucide.Lucide
import uz.vizzano.sifatnazoratchi.core.format.formatQuantity
import uz.vizzano.sifatnazoratchi.domain.work.OrderDetail
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Sizing
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

/**
 * The header stays visible at all times, and the body shows only when expanded. The caller owns
 * the expanded state and flips it through onToggle.
 */
@Composable
private fun OrderInfoCard(
    detail: OrderDetail,
    expanded: Boolean,
    onToggle: () -> Unit,
) {
    val shape = RoundedCornerShape(Radius.xxl)
    // The chevron turns from 0 to 180 degrees over 200 ms, so it points up while the body is open
    // and animates on every toggle.
    val arrowRotation by animateFloatAsState(
        targetValue = if (expanded) 180f else 0f,
        animationSpec = tween(durationMillis = 200),
        label = "infoArrow",
    )

    // clip comes before background so the card fill follows the rounded corners. The border reuses
    // the same shape so its outline matches the clipped edge.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(Palette.surfaceCard)
            .border(Sizing.borderWidth, Palette.borderSubtle, shape),
    ) {
        // Clickable header — tap anywhere to expand/collapse
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onToggle)
                .padding(Spacing.s4),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Left: order name + optional submodel name
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = detail.orderName,
                    style = AppType.label,
                    color = Palette.textStrong,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // The subtitle line and its spacer are added only when submodelName is non-null.
                // An empty string still takes a line.
                detail.submodelName?.let { sub ->
                    Spacer(modifier = Modifier.height(Spacing.s1))
                    Text(
                        text = sub,
                        style = AppType.bodySmall,
                        color = Palette.primary600,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }

            Spacer(modifier = Modifier.width(Spacing.s2))

            // Chevron — rotates when expanded
            Icon(
                imageVector = Lucide.ChevronDown,
                contentDescription = if (expanded) "Yopish" else "Ochish",
                tint = Palette.textMuted,
                modifier = Modifier
                    .size(Sizing.iconMd)
                    .rotate(arrowRotation),
            )
        }

        // Expandable body
        AnimatedVisibility(visible = expanded) {
            // There is no top padding because the header row's own s4 bottom padding already
            // separates it from the body.
            Column(
                modifier = Modifier.padding(
                    start = Spacing.s4,
                    end = Spacing.s4,
                    bottom = Spacing.s4,
                ),
                verticalArrangement = Arrangement.spacedBy(Spacing.s2),
            ) {
                InfoRow(label = "Status:", value = detail.statusLabelOrCode)
                InfoRow(label = "Miqdori:", value = formatQuantity(detail.quantity))
                // The model row is skipped when modelName is null, leaving only status and
                // quantity.
                detail.modelName?.let { modelName ->
                    InfoRow(label = "Model:", value = modelName)
                }
            }
        }
    }
}
