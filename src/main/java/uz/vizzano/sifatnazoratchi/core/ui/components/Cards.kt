/*
 * Draws the app's rounded, bordered card surfaces as full-width columns in Compose. AppCard builds
 * the surface from a single shape that is used for both clipping and the border, then lays out the
 * caller's content top-down inside the padding. AccentCard passes its own fill and border colours
 * to AppCard and keeps the rest of AppCard's defaults.
 */
package uz.vizzano.sifatnazoratchi.core.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.BorderStroke
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import uz.vizzano.sifatnazoratchi.ui.theme.Palette
import uz.vizzano.sifatnazoratchi.ui.theme.Radius
import uz.vizzano.sifatnazoratchi.ui.theme.Spacing

/**
 * Hairline border width on every surface card.
 */
val CardBorderWidth: Dp = 1.dp

/**
 * Standard app surface card — [Palette.surfaceCard] fill,
 * [Palette.borderDefault] hairline, xxl corner radius and s5 padding.
 */
@Composable
fun AppCard(
    modifier: Modifier = Modifier,
    background: Color = Palette.surfaceCard,
    borderColor: Color = Palette.borderDefault,
    borderWidth: Dp = CardBorderWidth,
    cornerRadius: Dp = Radius.xxl,
    contentPadding: Dp = Spacing.s5,
    horizontalAlignment: Alignment.Horizontal = Alignment.Start,
    content: @Composable ColumnScope.() -> Unit,
) {
    // One shape serves both the clip and the border, so the fill and the outline always follow the
    // same corner radius.
    val shape = RoundedCornerShape(cornerRadius)
    // The modifier order matters: clip comes before background so the fill's corners are rounded,
    // border comes after background so it draws over the fill, and padding comes last so content
    // sits inside the border.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(background)
            .border(BorderStroke(borderWidth, borderColor), shape)
            .padding(contentPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = horizontalAlignment,
        content = content,
    )
}

/**
 * Accent callout card — [Palette.primary50] fill with a [Palette.primary200]
 * border; otherwise the [AppCard] defaults.
 */
@Composable
fun AccentCard(
    modifier: Modifier = Modifier,
    contentPadding: Dp = Spacing.s5,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Border width, corner radius and horizontal alignment are not passed, so they always use
    // AppCard's defaults and callers of AccentCard cannot change them.
    AppCard(
        modifier = modifier,
        background = Palette.primary50,
        borderColor = Palette.primary200,
        contentPadding = contentPadding,
        content = content,
    )
}
