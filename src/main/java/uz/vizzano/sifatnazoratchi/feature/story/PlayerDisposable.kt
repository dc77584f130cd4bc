/*
 * Cleans up a story video when its disposable effect leaves composition.
 */
package uz.vizzano.sifatnazoratchi.feature.story

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

internal class PlayerDisposable(
    private val player: ExoPlayer,
    private val listener: StoryVideoListener
) : DisposableEffectResult {

    override fun dispose() {
        // The listener is detached before release frees the player.
        player.removeListener(listener)
        player.release()
    }
}
