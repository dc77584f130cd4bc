/*
 * Halts any running animation on the given Animatable, keeping its current value.
 */
package uz.vizzano.sifatnazoratchi.feature.chat

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

private suspend fun cancelSnap(snapAnimation: Animatable<Float, AnimationVector1D>) {
    snapAnimation.stop()
}
