/*
 * A no-argument callback that only calls the view model's onNewChatOpen.
 */
package uz.vizzano.sifatnazoratchi.feature.chat

internal class ChatListNewChatOpen(
    private val viewModel: ChatListViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.onNewChatOpen()
    }
}
