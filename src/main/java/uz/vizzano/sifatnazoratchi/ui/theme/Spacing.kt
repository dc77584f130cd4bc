/*
 * Fixed spacing steps in dp where each sN equals N times 4 dp, e.g. s6 is 24 dp.
 */
package uz.vizzano.sifatnazoratchi.ui.theme

import androidx.compose.ui.unit.dp

object Spacing {
    val s0 = 0.dp
    val s1 = 4.dp
    val s2 = 8.dp
    val s3 = 12.dp
    val s4 = 16.dp
    val s5 = 20.dp
    val s6 = 24.dp
    val s8 = 32.dp
    val s10 = 40.dp
    val s12 = 48.dp
    val s16 = 64.dp
    val s20 = 80.dp
}
