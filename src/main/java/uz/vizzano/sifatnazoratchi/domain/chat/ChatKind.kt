package uz.vizzano.sifatnazoratchi.domain.chat

/**
 * Suhbat turi. Noma'lum API qiymati [Personal] deb olinadi.
 */
enum class ChatKind(val api: String) {
    Personal("personal"),
    Group("group"),
    Complaint("complaint");

    companion object {
        /**
         * A null value matches no entry either, so it also yields Personal.
         */
        fun fromApi(value: String?): ChatKind =
            entries.firstOrNull { it.api == value } ?: Personal
    }
}
