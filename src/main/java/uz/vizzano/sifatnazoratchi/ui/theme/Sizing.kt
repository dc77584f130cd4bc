/*
 * Fixed size tokens in dp for controls, icons, borders and focus rings, read directly from one
 * shared object with no runtime state.
 */
package uz.vizzano.sifatnazoratchi.ui.theme

import androidx.compose.ui.unit.dp

object Sizing {
    val controlXs = 28.dp
    val controlSm = 32.dp
    val controlMd = 40.dp
    val controlLg = 48.dp
    /**
     * Each touch size is its base control size plus 4 dp, e.g. controlMd 40 becomes 44.
     */
    val controlSmTouch = 36.dp
    val controlMdTouch = 44.dp
    val controlLgTouch = 52.dp
    val fieldHeight = 52.dp

    val iconXs = 14.dp
    val iconSm = 16.dp
    val iconMd = 20.dp
    val iconLg = 24.dp
    val iconXl = 32.dp

    val borderWidth = 1.dp
    val borderWidthStrong = 1.5.dp
    val focusRingWidth = 3.dp
    val focusRingOffset = 2.dp
}
