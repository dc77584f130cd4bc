package uz.vizzano.sifatnazoratchi.domain.chat

/** A small snapshot of a message being replied to. */
data class ReplyPreview(val messageId: Int, val senderName: String?, val text: String?)
