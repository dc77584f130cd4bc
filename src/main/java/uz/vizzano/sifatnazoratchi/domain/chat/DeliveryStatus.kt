package uz.vizzano.sifatnazoratchi.domain.chat

/** Yuborilgan xabarning yetkazilish holati. */
enum class DeliveryStatus { Sending, Sent, Failed }
