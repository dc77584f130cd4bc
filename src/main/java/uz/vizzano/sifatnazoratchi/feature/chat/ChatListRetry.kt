/*
 * A no-argument callback that only calls the view model's onRetry.
 */
package uz.vizzano.sifatnazoratchi.feature.chat

internal class ChatListRetry(
    private val viewModel: ChatListViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.onRetry()
    }
}
