package uz.vizzano.sifatnazoratchi.core.push

/**
 * Everything the Vizzano push carries, parsed out of the FCM `data` map.
 */
data class PushMessage(
    val type: PushType,
    val title: String,
    val body: String,
    val qcId: Int?,
    val orderId: Int?,
    val chatId: Int?,
    val messageId: Int?,
) {
    companion object {
        /**
         * These keys must match the field names in the FCM data map; a renamed key parses as
         * absent.
         */
        private const val KeyType = "type"

        private const val KeyTitle = "title"

        private const val KeyBody = "body"

        /**
         * A missing or non-numeric id, such as "12a", becomes null rather than throwing.
         */
        private const val KeyQcId = "qc_id"
        private const val KeyOrderId = "order_id"
        private const val KeyChatId = "chat_id"
        private const val KeyMessageId = "message_id"

        /**
         * Used when the title is missing or only whitespace, so the title is never blank.
         */
        private const val DefaultTitle = "Vizzano"

        /** Parses defensively — a blank title falls back to the default, a bad id becomes null. */
        fun from(data: Map<String, String>): PushMessage = PushMessage(
            type = PushType.from(data[KeyType]),
            title = data[KeyTitle]?.takeIf { it.isNotBlank() } ?: DefaultTitle,
            body = data[KeyBody].orEmpty(),
            qcId = data[KeyQcId]?.toIntOrNull(),
            orderId = data[KeyOrderId]?.toIntOrNull(),
            chatId = data[KeyChatId]?.toIntOrNull(),
            messageId = data[KeyMessageId]?.toIntOrNull(),
        )
    }
}
