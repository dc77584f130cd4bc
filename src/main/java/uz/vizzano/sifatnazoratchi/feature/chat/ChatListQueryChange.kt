/*
 * A one-string callback passing each query unchanged to the view model's onQueryChange.
 */
package uz.vizzano.sifatnazoratchi.feature.chat

internal class ChatListQueryChange(
    private val viewModel: ChatListViewModel
) : (String) -> Unit {
    override fun invoke(query: String) {
        viewModel.onQueryChange(query)
    }
}
