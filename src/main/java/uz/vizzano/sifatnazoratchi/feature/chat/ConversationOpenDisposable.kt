/*
 * A Compose effect result that passes false to the given callback when Compose disposes the effect
 * or restarts it.
 */
package uz.vizzano.sifatnazoratchi.feature.chat

import androidx.compose.runtime.DisposableEffectResult

class ConversationOpenDisposable(
    private val onConversationOpenChange: (Boolean) -> Unit,
) : DisposableEffectResult {
    override fun dispose() {
        onConversationOpenChange(false)
    }
}
