/*
 * Draws a multi-line chat text field whose frame animates from a thin neutral border to a thicker
 * primary one while focused, with primary caret and selection colors and a placeholder shown only
 * while the text is empty. A single interaction source links the text field's focus to the two
 * animated border values, and the decoration box wraps the editable text in padding.
 */
package uz.vizzano.sifatnazoratchi.core.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Sizing
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

/**
 * Chat composer input field that grows up to [MaxHeight] and then scrolls.
 *
 *  - normal: borderStrong frame; focused: primary600 frame bumped to 2dp; radius xl, surfaceCard fill
 *  - caret + selection = primary
 */
private val MaxHeight = 140.dp
/**
 * Width the border animates to while focused; unfocused it returns to Sizing.borderWidth.
 */
private val FocusBorderWidth = 2.dp

@Composable
fun ChatInputField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier,
) {
    // Remembered so the same source survives recomposition; passing it to BasicTextField below is
    // what lets focus changes reach the focused flag.
    val source = remember { MutableInteractionSource() }
    val focused by source.collectIsFocusedAsState()
    // Both animations share a 140 ms tween keyed on the same flag, so color and width change
    // together.
    val borderColor by animateColorAsState(
        targetValue = if (focused) Palette.primary600 else Palette.borderStrong,
        animationSpec = tween(140),
        label = "chatFieldBorder",
    )
    val borderWidth by animateDpAsState(
        targetValue = if (focused) FocusBorderWidth else Sizing.borderWidth,
        animationSpec = tween(140),
        label = "chatFieldBorderWidth",
    )
    val shape = RoundedCornerShape(Radius.xl)
    // Remembered without keys, so these colors are built once per composition of this field.
    val selectionColors = remember {
        TextSelectionColors(handleColor = Palette.primary600, backgroundColor = Palette.primary200)
    }
    // The selection handle and highlight colors only reach the text field because it sits inside
    // this provider.
    CompositionLocalProvider(LocalTextSelectionColors provides selectionColors) {
        // The caller's modifier comes first, so its size or padding wraps the styled frame; clip
        // precedes background so the fill follows the rounded shape, and the minimum height
        // applies alongside the 140 dp cap.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = modifier
                .fillMaxWidth()
                .clip(shape)
                .background(Palette.surfaceCard)
                .border(BorderStroke(borderWidth, borderColor), shape)
                .defaultMinSize(minHeight = Sizing.fieldHeight)
                .heightIn(max = MaxHeight), // auto-grow to max, then scroll
            textStyle = LocalTextStyle.current.merge(AppType.bodyLarge).copy(color = Palette.textStrong),
            keyboardOptions = KeyboardOptions(
                capitalization = KeyboardCapitalization.Sentences,
                imeAction = ImeAction.Default, // Enter inserts a newline, not sends
            ),
            maxLines = MaxLines,
            interactionSource = source,
            cursorBrush = SolidColor(Palette.primary600), // focus caret = primary
            decorationBox = { inner ->
                Box(
                    modifier = Modifier.padding(horizontal = Spacing.s4, vertical = Spacing.s3),
                    contentAlignment = Alignment.CenterStart,
                ) {
                    // The placeholder and the inner text share the same Box and alignment, so they
                    // overlap; drawing the placeholder first keeps the caret on top.
                    if (value.isEmpty()) {
                        Text(
                            placeholder,
                            color = Palette.textPlaceholder,
                            style = AppType.bodyLarge,
                        )
                    }
                    inner()
                }
            },
        )
    }
}

/**
 * Caps visible lines alongside the 140 dp height limit.
 */
private const val MaxLines = 5
