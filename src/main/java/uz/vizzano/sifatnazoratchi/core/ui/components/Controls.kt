/*
 * Provides two themed controls: a checkbox row that toggles when any part of it is pressed, and a
 * red inline error banner. The checkbox keeps no checked state of its own. It derives fill, border
 * and checkmark scale from the checked and enabled arguments and animates each over 80 ms, so the
 * caller must update checked inside onCheckedChange or the box never changes. Sizes come from the
 * private constants below and from theme tokens.
 */
package uz.vizzano.sifatnazoratchi.core.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.composables.icons.lucide.Check
import com.composables.icons.lucide.CircleAlert
import com.composables.icons.lucide.Lucide
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Sizing
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

/** Bordered rounded-square checkbox + label. */
@Composable
fun AppCheckbox(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // The disabled branches come first so they win. For example, enabled=false with checked=true
    // matches the first branch and shows primary300, not primary600.
    val fill by animateColorAsState(
        targetValue = when {
            !enabled && checked -> Palette.primary300
            !enabled            -> Palette.surfaceSunken
            checked             -> Palette.primary600
            else                -> Palette.surfaceCard
        },
        animationSpec = tween(durationMillis = 80),
        label = "checkboxFill",
    )

    // When the box is checked, the border uses the same color as the fill, so it disappears into
    // the fill. Only unchecked boxes show a separate outline.
    val border by animateColorAsState(
        targetValue = when {
            !enabled && checked -> Palette.primary300
            !enabled            -> Palette.borderSubtle
            checked             -> Palette.primary600
            else                -> Palette.borderInteractive
        },
        animationSpec = tween(durationMillis = 80),
        label = "checkboxBorder",
    )

    // One value drives scaleX, scaleY and alpha together. At 0 the check is invisible, but the
    // Icon stays composed, so toggling grows it from the box center instead of inserting it.
    val scale by animateFloatAsState(
        targetValue   = if (checked) 1f else 0f,
        animationSpec = tween(durationMillis = 80),
        label         = "checkmarkScale",
    )

    // Shared between the row's toggleable and the box, so presses on the whole row
    // draw the ripple around the box only.
    val interactionSource = remember { MutableInteractionSource() }

    // Setting indication to null suppresses the row-wide ripple. When disabled, presses do
    // nothing, and the row still reports Role.Checkbox to accessibility.
    Row(
        modifier = modifier
            .toggleable(
                value = checked,
                interactionSource = interactionSource,
                indication = null,
                enabled = enabled,
                role = Role.Checkbox,
                onValueChange = onCheckedChange,
            )
            .padding(horizontal = Spacing.s1, vertical = Spacing.s3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The indication comes before clip, so the unbounded ripple is not cut to the rounded
        // square. A 22 dp radius around the 20 dp box reaches 12 dp past each edge. The border is
        // drawn after the background so it sits on top.
        Box(
            modifier = Modifier
                .size(checkboxSize)
                .indication(interactionSource, ripple(bounded = false, radius = rippleRadius))
                .clip(RoundedCornerShape(checkboxRadius))
                .background(fill)
                .border(BorderStroke(checkboxBorderWidth, border), RoundedCornerShape(checkboxRadius)),
            contentAlignment = Alignment.Center,
        ) {
            // A null description keeps the icon silent for accessibility, since the checked state
            // is exposed through the row's toggleable semantics.
            Icon(
                imageVector = Lucide.Check,
                contentDescription = null,
                modifier = Modifier
                    .size(checkmarkSize)
                    .graphicsLayer { scaleX = scale; scaleY = scale; alpha = scale },
                tint = Palette.textOnColor,
            )
        }
        // This spacer is the only gap between box and label. The label has no maxLines, so long
        // text wraps beside the box.
        Spacer(Modifier.width(Spacing.s3))
        Text(
            text = label,
            color = if (enabled) Palette.textSecondary else Palette.textDisabled,
            style = AppType.body,
        )
    }
}

/**
 * The 14 dp checkmark inside the 20 dp box leaves a 3 dp margin on each side.
 */
private val checkboxSize        = 20.dp
private val checkboxRadius      = 6.dp
private val rippleRadius        = 22.dp
private val checkboxBorderWidth = 1.5.dp
private val checkmarkSize       = 14.dp

/** Danger-tinted inline error banner. */
@Composable
fun ErrorBanner(message: String, modifier: Modifier = Modifier) {
    // The clip and border use the same Radius.xxl shape, so the tinted background and outline line
    // up at the corners. The banner always spans the full available width.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Radius.xxl))
            .background(Palette.error50)
            .border(BorderStroke(CardBorderWidth, Palette.error200), RoundedCornerShape(Radius.xxl))
            .padding(horizontal = Spacing.s4, vertical = Spacing.s4),
        horizontalArrangement = Arrangement.spacedBy(Spacing.s3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is decorative, so the message text alone carries the meaning.
        Icon(
            imageVector = Lucide.CircleAlert,
            contentDescription = null,
            modifier = Modifier.size(Sizing.iconMd),
            tint = Palette.error600,
        )
        // With no line limit, long messages wrap inside the banner instead of being cut off.
        Text(
            text = message,
            color = Palette.error800,
            style = AppType.body,
        )
    }
}
