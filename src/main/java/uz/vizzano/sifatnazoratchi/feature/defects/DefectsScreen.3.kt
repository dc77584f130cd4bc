package uz.vizzano.sifatnazoratchi.feature.defects

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import com.composables.icons.lucide.CircleCheck
import com.composables.icons.lucide.CircleX
import com.composables.icons.lucide.Lucide
import uz.vizzano.sifatnazoratchi.domain.defect.DefectFilter
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Sizing
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

/**
 * This is a two-option pill switcher. Tapping the chip that is already selected still calls
 * onSelect with the same filter.
 */
@Composable
private fun FilterSwitcher(
    filter: DefectFilter,
    unfixedCount: Int,
    fixedCount: Int,
    onSelect: (DefectFilter) -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Radius.full))
            .background(Palette.surfaceSunken)
            .padding(Spacing.s1),
        verticalAlignment = Alignment.Top,
    ) {
        // Both chips take weight 1f, so each fills half the track whatever its label or count
        // length.
        FilterChip(
            label = DefectFilter.Unfixed.label,
            count = unfixedCount,
            icon = Lucide.CircleX,
            selected = filter == DefectFilter.Unfixed,
            selectedColor = Palette.error600,
            onClick = { onSelect(DefectFilter.Unfixed) },
            modifier = Modifier.weight(1f),
        )
        FilterChip(
            label = DefectFilter.Fixed.label,
            count = fixedCount,
            icon = Lucide.CircleCheck,
            selected = filter == DefectFilter.Fixed,
            selectedColor = Palette.success600,
            onClick = { onSelect(DefectFilter.Fixed) },
            modifier = Modifier.weight(1f),
        )
    }
}

@Composable
private fun FilterChip(
    label: String,
    count: Int,
    icon: ImageVector,
    selected: Boolean,
    selectedColor: androidx.compose.ui.graphics.Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Background and content colors share the same 140 ms tween, so fill and text change together
    // when the selection moves.
    val background by animateColorAsState(
        targetValue = if (selected) selectedColor else Color.Transparent,
        animationSpec = tween(durationMillis = 140),
        label = "defectFilterBackground",
    )
    val contentColor by animateColorAsState(
        targetValue = if (selected) {
            Palette.textOnColor
        } else {
            Palette.textMuted
        },
        animationSpec = tween(durationMillis = 140),
        label = "defectFilterContent",
    )

    Row(
        modifier = modifier
            .clip(RoundedCornerShape(Radius.full))
            .background(background)
            .clickable(onClick = onClick)
            .padding(horizontal = Spacing.s3, vertical = Spacing.s3),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            tint = contentColor,
            modifier = Modifier.size(Sizing.iconSm),
        )
        Spacer(modifier = Modifier.width(Spacing.s2))
        // weight with fill = false lets a long label shrink and end in an ellipsis, so the count
        // always stays visible. A short label keeps its natural width, so the content stays
        // centred.
        Text(
            text = label,
            color = contentColor,
            style = AppType.button,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f, fill = false),
        )
        Spacer(modifier = Modifier.width(Spacing.s2))
        // The count is never truncated. When unselected it uses the placeholder color, not the
        // animated content color, so it reads dimmer than the label.
        Text(
            text = count.toString(),
            color = if (selected) {
                contentColor
            } else {
                Palette.textPlaceholder
            },
            style = AppType.button,
            maxLines = 1,
        )
    }
}
