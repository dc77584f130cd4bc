/*
 * A no-argument callback that only calls the chat list view model's onNewComplaintDismiss.
 */
package uz.vizzano.sifatnazoratchi.feature.chat

internal class ChatListNewComplaintDismiss(
    private val viewModel: ChatListViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.onNewComplaintDismiss()
    }
}
