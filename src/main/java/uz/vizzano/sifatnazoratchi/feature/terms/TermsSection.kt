package uz.vizzano.sifatnazoratchi.feature.terms

/** Shartlar varaqning bitta bo'limi: sarlavha + paragraflar + ixtiyoriy bullet ro'yxat. */
data class TermsSection(
    val title: String,
    val paragraphs: List<String> = emptyList(),
    val bullets: List<String> = emptyList()
)
