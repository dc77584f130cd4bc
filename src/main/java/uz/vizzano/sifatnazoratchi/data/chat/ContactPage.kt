package uz.vizzano.sifatnazoratchi.data.chat

import uz.vizzano.sifatnazoratchi.domain.chat.ChatContact

/** Sahifa = kontaktlar + keyingi sahifa bormi. */
data class ContactPage(
    val contacts: List<ChatContact>,
    val hasMore: Boolean,
)
