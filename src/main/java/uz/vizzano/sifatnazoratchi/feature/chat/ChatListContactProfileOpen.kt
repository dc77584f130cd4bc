/*
 * A callback taking a ChatContact that hands it unchanged to the view model's
 * onContactProfileOpen, adding no logic.
 */
package uz.vizzano.sifatnazoratchi.feature.chat

import uz.vizzano.sifatnazoratchi.domain.chat.ChatContact

internal class ChatListContactProfileOpen(
    private val viewModel: ChatListViewModel
) : (ChatContact) -> Unit {
    override fun invoke(contact: ChatContact) {
        viewModel.onContactProfileOpen(contact)
    }
}
