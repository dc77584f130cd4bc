/*
 * A callback taking a ChatSection and passing it unchanged to the view model's onSectionSelect.
 */
package uz.vizzano.sifatnazoratchi.feature.chat

internal class ChatListSectionSelect(
    private val viewModel: ChatListViewModel
) : (ChatSection) -> Unit {
    override fun invoke(section: ChatSection) {
        viewModel.onSectionSelect(section)
    }
}
