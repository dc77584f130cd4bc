/*
 * A no-argument callback that only calls the view model's onNewChatDismiss.
 */
package uz.vizzano.sifatnazoratchi.feature.chat

internal class ChatListNewChatDismiss(
    private val viewModel: ChatListViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.onNewChatDismiss()
    }
}
