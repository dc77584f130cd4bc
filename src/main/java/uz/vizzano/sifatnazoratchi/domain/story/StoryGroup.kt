package uz.vizzano.sifatnazoratchi.domain.story

/**
 * An empty stories list gives startIndex 0, because indexOfFirst returns -1.
 */
data class StoryGroup(
    val employeeId: Int,
    val name: String,
    val avatarUrl: String?,
    val hasUnseen: Boolean,
    val stories: List<Story>,
    val isMine: Boolean = false,
) {
    /**
     * Viewer shu guruhdagi story'larni ochganda shu indeksdan boshlanadi —
     * birinchi ko'rilmagan bor; hammasi ko'rilgan bo'lsa boshidan.
     */
    val startIndex: Int
        get() = stories.indexOfFirst { !it.viewedByMe }.takeIf { it >= 0 } ?: 0
}
