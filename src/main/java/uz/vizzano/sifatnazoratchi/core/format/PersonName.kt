package uz.vizzano.sifatnazoratchi.core.format

import java.util.Locale

private const val FullNameWordCount = 3
private const val NameWordCount = 2

/**
 * Ism kamida uch so'zdan iborat bo'lsa, faqat dastlabki ikki so'zni ("Familiya Ism")
 * bosh harf bilan qaytaradi. Aks holda qirqilgan qiymat o'zgarmaydi.
 */
fun formatPersonName(fullName: String): String {
    // Splitting on whitespace runs keeps double spaces from producing empty words.
    val words = fullName.trim().split(Regex("\\s+"))
    // Names of one or two words keep their original casing.
    if (words.size < FullNameWordCount) return fullName.trim()
    return words.take(NameWordCount).joinToString(" ") { it.toTitleCase() }
}

/**
 * ROOT avoids device-locale case rules, such as the Turkish dotless i.
 */
private val NameLocale = Locale.ROOT

/** Birinchi harf katta, qolganlari kichik ("ABDULLAYEV" → "Abdullayev"). */
private fun String.toTitleCase(): String {
    if (isEmpty()) return this
    return substring(0, 1).uppercase(NameLocale) + substring(1).lowercase(NameLocale)
}
