package uz.vizzano.sifatnazoratchi.core.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Sizing
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

/**
 * Primary button — filled `primary.600` pill, `textOnColor` label; flat (no shadow at rest,
 * pressed or disabled).
 * Loading shows a small spinner next to the label while disabled.
 * @param modifier Optional layout modifier (e.g. outer padding).
 * @param loading When true the button shows a spinner and disables.
 * @param onClick Invoked when enabled and not loading.
 */
@Composable
fun PrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    loading: Boolean = false,
) {
    // Loading also disables the button, so onClick cannot fire again while work is in progress,
    // and the primary300 disabled colours show during loading. fillMaxWidth is added after the
    // caller's modifier, so this button always fills the available width.
    Button(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = Sizing.fieldHeight),
        enabled = enabled && !loading,
        shape = RoundedCornerShape(Radius.pill),
        colors = ButtonDefaults.buttonColors(
            containerColor = Palette.primary600,
            contentColor = Palette.textOnColor,
            disabledContainerColor = Palette.primary300,
            disabledContentColor = Palette.textOnColor,
        ),
        elevation = ButtonDefaults.buttonElevation(
            defaultElevation = 0.dp,
            pressedElevation = 0.dp,
            disabledElevation = 0.dp,
        ),
        border = null,
        contentPadding = PaddingValues(horizontal = Spacing.s8, vertical = Spacing.s3),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Spacing.s2),
        ) {
            // The spinner sits beside the label rather than replacing it. spacedBy adds the s2 gap
            // only when both children are present.
            if (loading) {
                // The spinner uses textOnColor, which is also the disabled content colour, so it
                // stays visible on the primary300 fill.
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    color = Palette.textOnColor,
                    strokeWidth = 2.dp,
                )
            }
            Text(text = text, style = AppType.button)
        }
    }
}

/**
 * Secondary button — outlined pill with a `border.default` outline (`border.subtle` when disabled).
 * @param modifier Optional layout modifier.
 * @param onClick Invoked when enabled.
 */
@Composable
fun SecondaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // Unlike PrimaryButton, this button does not fill the width. It wraps its content unless the
    // modifier sets a width.
    OutlinedButton(
        onClick = onClick,
        modifier = modifier
            .heightIn(min = Sizing.fieldHeight),
        enabled = enabled,
        shape = RoundedCornerShape(Radius.pill),
        colors = ButtonDefaults.outlinedButtonColors(
            containerColor = Color.Transparent,
            contentColor = Palette.textPrimary,
            disabledContainerColor = Color.Transparent,
            disabledContentColor = Palette.textDisabled,
        ),
        border = BorderStroke(
            width = CardBorderWidth,
            color = if (enabled) Palette.borderDefault else Palette.borderSubtle,
        ),
        contentPadding = PaddingValues(horizontal = Spacing.s6, vertical = Spacing.s3),
    ) {
        Text(text = text, style = AppType.button)
    }
}

/**
 * Text link button — in-content link style (`primary.700`), touch-sized min height.
 * @param modifier Optional layout modifier.
 * @param onClick Invoked when enabled.
 */
@Composable
fun TextLinkButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // The minimum height is controlMdTouch, not fieldHeight, so the link keeps a touch-sized
    // target without matching field height. With a transparent container, the pill shape only
    // bounds the press ripple.
    TextButton(
        onClick = onClick,
        modifier = modifier.heightIn(min = Sizing.controlMdTouch),
        enabled = enabled,
        shape = RoundedCornerShape(Radius.pill),
        colors = ButtonDefaults.textButtonColors(
            containerColor = Color.Transparent,
            contentColor = Palette.primary700,
            disabledContainerColor = Color.Transparent,
            disabledContentColor = Palette.textDisabled,
        ),
    ) {
        Text(text = text, style = AppType.label)
    }
}
