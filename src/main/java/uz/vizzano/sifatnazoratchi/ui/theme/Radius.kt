/*
 * Corner radii in dp, from 4 up to 20, plus the two half-circle values. The profile section rows
 * clip to xxl.
 */
package uz.vizzano.sifatnazoratchi.ui.theme

import androidx.compose.ui.unit.dp

/**
 * Corner radii. pill and full are larger than any control, so the shape ends in half circles.
 */
object Radius {
    val xs = 4.dp
    val sm = 6.dp
    val md = 8.dp
    val lg = 12.dp
    val xl = 16.dp
    val xxl = 20.dp
    val pill = 999.dp
    val full = 999.dp
}
