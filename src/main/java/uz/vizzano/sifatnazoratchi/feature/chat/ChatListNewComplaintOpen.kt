/*
 * A no-argument callback that only calls the view model's onNewComplaintOpen.
 */
package uz.vizzano.sifatnazoratchi.feature.chat

internal class ChatListNewComplaintOpen(
    private val viewModel: ChatListViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.onNewComplaintOpen()
    }
}
