package uz.vizzano.sifatnazoratchi.domain.work

/** Buyurtma holati; [label] — ekrandagi yozuv. Noma'lum kod [Unknown] bo'ladi. */
enum class OrderStatus(val code: String?, val label: String) {
    Active("active", "Faol"),
    Pending("pending", "Kutilmoqda"),
    Tailored("tailored", "Tikildi"),
    Checking("checking", "Tekshirilmoqda"),
    Cutting("cutting", "Bichilmoqda"),
    Tailoring("tailoring", "Tikilmoqda"),
    Completed("completed", "Yakunlandi"),
    Inactive("inactive", "Nofaol"),
    Unknown(null, "");

    companion object {
        fun fromCode(code: String?): OrderStatus =
            entries.firstOrNull { it.code != null && it.code.equals(code, ignoreCase = true) } ?: Unknown
    }
}
