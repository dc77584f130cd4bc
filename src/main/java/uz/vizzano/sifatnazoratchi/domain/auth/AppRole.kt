package uz.vizzano.sifatnazoratchi.domain.auth

/**
 * Ilova qabul qiladigan rollar: [roleName] — serverdagi rol nomi, [apiSegment] — rol
 * endpoint'larining yo'l segmenti (`{role}/orders`).
 */
enum class AppRole(val roleName: String, val apiSegment: String) {
    QualityController(roleName = "otk", apiSegment = "otk"),
}

/** Asosiy rol, so'ng qolgan rollar bo'yicha birinchi qabul qilinadigan rol; yo'q bo'lsa null. */
val AuthUser.appRole: AppRole?
    get() = (listOfNotNull(primaryRole) + roles).firstNotNullOfOrNull { name ->
        AppRole.entries.firstOrNull { it.roleName.equals(name, ignoreCase = true) }
    }
