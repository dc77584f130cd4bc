/*
 * A one-string callback that passes each text value unchanged to the view model's
 * onComplaintTextChange.
 */
package uz.vizzano.sifatnazoratchi.feature.chat

internal class ChatListComplaintTextChange(
    private val viewModel: ChatListViewModel
) : (String) -> Unit {
    override fun invoke(text: String) {
        viewModel.onComplaintTextChange(text)
    }
}
