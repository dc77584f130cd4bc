/*
 * A one-string callback that passes each query unchanged to the view model's onContactQueryChange.
 */
package uz.vizzano.sifatnazoratchi.feature.chat

internal class ChatListContactQueryChange(
    private val viewModel: ChatListViewModel
) : (String) -> Unit {
    override fun invoke(query: String) {
        viewModel.onContactQueryChange(query)
    }
}
