/*
 * Maps API message type strings to chat message kinds.
 */
package uz.vizzano.sifatnazoratchi.domain.chat

enum class MessageType(val api: String) {
    Text("text"), Image("image"), Voice("voice"), System("system");

    companion object {
        /**
         * Null or unmatched strings fall back to Text.
         */
        fun fromApi(value: String?): MessageType =
            entries.firstOrNull { it.api == value } ?: Text
    }
}
