/*
 * A no-argument callback that only calls the view model's onRefresh.
 */
package uz.vizzano.sifatnazoratchi.feature.chat

internal class ChatListRefresh(
    private val viewModel: ChatListViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.onRefresh()
    }
}
