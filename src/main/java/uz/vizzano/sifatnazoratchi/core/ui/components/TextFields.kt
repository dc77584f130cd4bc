/*
 * Draws a single-line, pill-shaped text field with an optional error caption below it. One
 * interaction source is shared by the BasicTextField and M3's DecorationBox. The focus state read
 * from it, together with the enabled and error inputs, decides the animated border color and width
 * and the typed text color. Password masking is a visual transformation that is passed to both the
 * field and the decoration box. The trailing slot shows at most one button: the password toggle
 * takes precedence over the clear button.
 */
package uz.vizzano.sifatnazoratchi.core.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.composables.icons.lucide.CircleAlert
import com.composables.icons.lucide.Eye
import com.composables.icons.lucide.EyeOff
import com.composables.icons.lucide.Lucide

import uz.vizzano.sifatnazoratchi.ui.theme.AppType
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Sizing
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

/** Border width of a focused field. */
private val FieldFocusBorderWidth = 2.dp

/** Horizontal padding inside a field. */
private val FieldHorizontalPadding = 20.dp

/**
 * Bordered, label-less text field with an optional leading icon and a trailing clear or
 * password-visibility button. Containers and indicators are transparent (except when disabled);
 * the border is drawn with `Modifier.border` and its color and width follow the enabled, error
 * and focus state.
 *
 * Placeholder and icon layout come from M3's [TextFieldDefaults.DecorationBox], used around a
 * [BasicTextField] without a label.
 */
@Composable
fun AppTextField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier,
    error: String? = null,
    enabled: Boolean = true,
    isPassword: Boolean = false,
    passwordVisible: Boolean = false,
    onTogglePasswordVisibility: (() -> Unit)? = null,
    leadingIcon: ImageVector? = null,
    onClear: (() -> Unit)? = null,
    keyboardType: KeyboardType = KeyboardType.Text,
    imeAction: ImeAction = ImeAction.Next,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
) {
    // The same source goes to BasicTextField and DecorationBox, so the focus read here matches
    // what the decoration box sees; remember keeps it, and so the focus state, across
    // recompositions.
    val interactionSource = remember { MutableInteractionSource() }
    // Becomes true while the inner field holds focus; it drives the border color, the border width
    // and resolvedTextColor.
    val focused by interactionSource.collectIsFocusedAsState()

    // The error text doubles as the flag: any non-null string, whatever its content, turns the
    // border red and shows the caption row.
    val hasError = error != null
    // Border color follows the enabled, error and focus state.
    val borderColor by animateColorAsState(
        targetValue = when {
            // Branch order sets the precedence: disabled beats error, and error beats focus. A
            // disabled field with an error shows borderSubtle. A focused field with an error shows
            // error600, not primary600.
            !enabled -> Palette.borderSubtle
            hasError -> Palette.error600
            focused -> Palette.primary600
            else -> Palette.borderStrong
        },
        animationSpec = tween(durationMillis = 140),
        label = "fieldBorder",
    )
    // Width follows focus alone: an errored or disabled field that is not focused still uses
    // CardBorderWidth.
    val borderWidth by animateDpAsState(
        targetValue = if (focused) FieldFocusBorderWidth else CardBorderWidth,
        animationSpec = tween(durationMillis = 140),
        label = "fieldBorderWidth",
    )

    // The same shape goes to the border and the DecorationBox, so the ring and the disabled
    // surfaceSunken fill share their corners.
    val shape = RoundedCornerShape(Radius.pill)

    // These colors reach only the DecorationBox, which paints the container, placeholder and icons
    // from them according to the enabled, error and focus state it is given.
    val colors = TextFieldDefaults.colors(
        focusedTextColor = Palette.textStrong,
        unfocusedTextColor = Palette.textPrimary,
        disabledTextColor = Palette.textDisabled,
        // An errored field keeps strong text; the border shows the error.
        errorTextColor = Palette.textStrong,

        // Transparent except when disabled: the Modifier.border owns the ring.
        focusedContainerColor = Color.Transparent,
        unfocusedContainerColor = Color.Transparent,
        disabledContainerColor = Palette.surfaceSunken,
        errorContainerColor = Color.Transparent,

        cursorColor = Palette.primary600,
        errorCursorColor = Palette.error600,
        selectionColors = TextSelectionColors(
            handleColor = Palette.primary600,
            backgroundColor = Palette.primary200,
        ),

        // Indicators are hidden; the Modifier.border sets the visible ring.
        focusedIndicatorColor = Color.Transparent,
        unfocusedIndicatorColor = Color.Transparent,
        disabledIndicatorColor = Color.Transparent,
        errorIndicatorColor = Color.Transparent,

        focusedLeadingIconColor = Palette.primary600,
        unfocusedLeadingIconColor = Palette.textMuted,
        disabledLeadingIconColor = Palette.textDisabled,
        errorLeadingIconColor = Palette.error600,

        focusedTrailingIconColor = Palette.textSecondary,
        unfocusedTrailingIconColor = Palette.textMuted,
        errorTrailingIconColor = Palette.error600,

        // Label, prefix, suffix and supporting text colors keep their defaults; this field has none.
        focusedPlaceholderColor = Palette.textPlaceholder,
        unfocusedPlaceholderColor = Palette.textPlaceholder,
        disabledPlaceholderColor = Palette.textDisabled,
        errorPlaceholderColor = Palette.textPlaceholder,
    )

    // Typed text takes its color from textStyle, so the per-state text colors are picked here by
    // hand with the same precedence as the border. For example, focused and unfocused errored
    // fields both get textStrong.
    val resolvedTextColor = when {
        !enabled -> Palette.textDisabled
        hasError -> Palette.textStrong
        focused -> Palette.textStrong
        else -> Palette.textPrimary
    }

    // Masking applies only when isPassword is set and passwordVisible is false. Toggling
    // passwordVisible swaps the transformation on the next recomposition without changing value.
    val visualTransformation =
        if (isPassword && !passwordVisible) PasswordVisualTransformation() else VisualTransformation.None

    // Read once so the typed text and the placeholder share one text style and line up.
    val bodyLarge = AppType.bodyLarge

    // The caller's modifier comes first, with fillMaxWidth appended, so the field and the error
    // row always span the available width.
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The fixed height plus singleLine keeps the field one row tall whatever is typed. The
        // border is drawn around these bounds, using the animated width and color. The cursor
        // turns error600 whenever an error is set, whatever the focus.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier
                .fillMaxWidth()
                .height(Sizing.fieldHeight)
                .border(BorderStroke(borderWidth, borderColor), shape),
            enabled = enabled,
            textStyle = bodyLarge.copy(color = resolvedTextColor),
            keyboardOptions = KeyboardOptions(keyboardType = keyboardType, imeAction = imeAction),
            keyboardActions = keyboardActions,
            singleLine = true,
            visualTransformation = visualTransformation,
            interactionSource = interactionSource,
            cursorBrush = SolidColor(if (hasError) Palette.error600 else Palette.primary600),
            decorationBox = { innerTextField ->
                TextFieldDefaults.DecorationBox(
                    value = value,
                    innerTextField = innerTextField,
                    enabled = enabled,
                    singleLine = true,
                    visualTransformation = visualTransformation,
                    interactionSource = interactionSource,
                    isError = hasError,
                    placeholder = {
                        Text(text = placeholder, style = bodyLarge, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    },
                    leadingIcon = leadingIcon?.let { icon ->
                        {
                            // Decorative, so it has no content description; its tint comes from
                            // the leading icon colors for the current state.
                            Icon(
                                imageVector = icon,
                                contentDescription = null,
                                modifier = Modifier.size(Sizing.iconMd),
                            )
                        }
                    },
                    trailingIcon = when {
                        // The toggle needs both isPassword and a callback. A password field with
                        // no toggle callback falls through to the clear check. The icon shows
                        // EyeOff while the text is visible and Eye while it is masked, which is
                        // the action a tap would take.
                        isPassword && onTogglePasswordVisibility != null -> {
                            {
                                IconButton(onClick = onTogglePasswordVisibility) {
                                    Icon(
                                        imageVector = if (passwordVisible) Lucide.EyeOff else Lucide.Eye,
                                        contentDescription = if (passwordVisible) "Parolni yashirish" else "Parolni ko'rsatish",
                                        modifier = Modifier.size(Sizing.iconMd),
                                    )
                                }
                            }
                        }

                        // The clear button appears only while value is non-empty. Typing the first
                        // character adds it, and clearing the text removes it again, so the
                        // trailing slot comes and goes with the content.
                        onClear != null && value.isNotEmpty() -> {
                            {
                                IconButton(onClick = onClear) {
                                    ComposableSingletons.clearIcon()
                                }
                            }
                        }

                        else -> null
                    },
                    shape = shape,
                    colors = colors,
                    contentPadding = PaddingValues(horizontal = FieldHorizontalPadding),
                )
            },
        )

        // The caption is laid out below the field, so showing or hiding an error changes the
        // component's total height.
        if (error != null) {
            Row(
                modifier = Modifier.padding(start = Spacing.s5, top = Spacing.s1),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Spacing.s1),
            ) {
                // Decorative alert glyph; its tint matches the caption text so the two read as one
                // message.
                Icon(
                    imageVector = Lucide.CircleAlert,
                    contentDescription = null,
                    modifier = Modifier.size(Sizing.iconXs),
                    tint = Palette.errorTextOnWhite,
                )
                // Caption style. The text has no line limit, so a long error wraps onto more
                // lines.
                Text(
                    text = error,
                    style = AppType.caption,
                    color = Palette.errorTextOnWhite,
                )
            }
        }
    }
}
