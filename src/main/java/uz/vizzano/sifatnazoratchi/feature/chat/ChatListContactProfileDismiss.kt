/*
 * A no-argument callback that only calls the view model's onContactProfileDismiss.
 */
package uz.vizzano.sifatnazoratchi.feature.chat

internal class ChatListContactProfileDismiss(
    private val viewModel: ChatListViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.onContactProfileDismiss()
    }
}
