/*
 * A no-argument callback that only calls the view model's onToggleSearch.
 */
package uz.vizzano.sifatnazoratchi.feature.chat

internal class ChatListToggleSearch(
    private val viewModel: ChatListViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.onToggleSearch()
    }
}
