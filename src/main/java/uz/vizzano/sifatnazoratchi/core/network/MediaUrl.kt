package uz.vizzano.sifatnazoratchi.core.network

/**
 * API bazasi — ilovaning yagona server sozlamasi. `sifat.api.baseUrl` tizim xossasi (testlar va
 * demo ishga tushirish uni shu mashinadagi stand-in serverga qaratadi) bo'lmasa, kompaniya serveri.
 */
val ApiBaseUrl: String get() = System.getProperty("sifat.api.baseUrl") ?: "https://api.company.example/api/"

/**
 * Nisbiy media URL ni mutlaqqa aylantiradi. Mutlaq URL (http/https) o'zgarmaydi,
 * bo'sh qiymatda null. Nisbiy yo'l API bazasining `/api` qismisiz ildiziga qo'shiladi:
 * "refs/a.jpg" → "https://api.company.example/refs/a.jpg".
 */
fun String?.toAbsoluteMediaUrl(): String? {
    val url = this?.takeIf { it.isNotBlank() } ?: return null
    if (url.startsWith("http://", ignoreCase = true) || url.startsWith("https://", ignoreCase = true)) {
        return url
    }
    val serverRoot = ApiBaseUrl.removeSuffix("/").removeSuffix("/api")
    // The leading slash is dropped, so "/refs/a.jpg" and "refs/a.jpg" give the same URL.
    return "$serverRoot/${url.removePrefix("/")}"
}
