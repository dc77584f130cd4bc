package uz.vizzano.sifatnazoratchi.domain.chat

/** Bitta emoji bo'yicha reaksiyalar guruhi; [mine] — joriy foydalanuvchi ham qo'ygan. */
data class MessageReaction(
    val emoji: String,
    val count: Int,
    val mine: Boolean,
)
