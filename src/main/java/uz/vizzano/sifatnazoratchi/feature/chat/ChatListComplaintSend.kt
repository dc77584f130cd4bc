/*
 * A no-argument callback that only calls the chat list view model's onComplaintSend.
 */
package uz.vizzano.sifatnazoratchi.feature.chat

internal class ChatListComplaintSend(
    private val viewModel: ChatListViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.onComplaintSend()
    }
}
