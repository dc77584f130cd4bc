/*
 * Turns player events into story state: the end of playback fires a callback, and size changes
 * refresh a shared aspect ratio.
 */
package uz.vizzano.sifatnazoratchi.feature.story

import androidx.compose.runtime.MutableFloatState
import androidx.media3.common.Player
import androidx.media3.common.VideoSize

internal class StoryVideoListener(
    private val onEnded: () -> Unit,
    private val aspect: MutableFloatState
) : Player.Listener {

    override fun onPlaybackStateChanged(state: Int) {
        if (state == Player.STATE_ENDED) {
            onEnded()
        }
    }

    override fun onVideoSizeChanged(size: VideoSize) {
        if (size.width > 0 && size.height > 0) {
            // Example: 1920×1080 at pixel ratio 1.0 gives about 1.78. A zero dimension leaves the
            // old value in place.
            aspect.floatValue = (size.width.toFloat() / size.height.toFloat()) * size.pixelWidthHeightRatio
        }
    }
}
