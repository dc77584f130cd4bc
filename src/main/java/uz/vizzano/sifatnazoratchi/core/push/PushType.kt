package uz.vizzano.sifatnazoratchi.core.push

/** Push turi — FCM `data` xaritasidagi `type` qiymati. */
enum class PushType(val value: String) {
    QcFail("qc_fail"),
    ChatMessage("chat_message"),
    ChatReaction("chat_reaction"),
    Unknown("unknown"),
    ;

    /** Chat pushlari ilova ochiq turganda tray'ga chiqmaydi. */
    val isChat: Boolean get() = this == ChatMessage || this == ChatReaction

    companion object {
        /** Null yoki notanish qiymat — [Unknown]. */
        fun from(value: String?): PushType = entries.firstOrNull { it.value == value } ?: Unknown
    }
}
