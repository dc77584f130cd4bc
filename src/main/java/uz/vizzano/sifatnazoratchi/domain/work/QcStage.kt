/*
 * Stage counts, with a derived completion fraction and percent.
 */
package uz.vizzano.sifatnazoratchi.domain.work

/**
 * Tarification stage progress.
 */
data class QcStage(
    val tarificationId: Int,
    val name: String,
    val checked: Int,
    val total: Int,
    val failed: Int,
) {
    /**
     * Zero total gives 0; 3 of 4 gives 0.75, capped at 1.
     */
    val progress: Float
        get() = if (total <= 0) 0f else (checked.toFloat() / total).coerceIn(0f, 1f)

    val percent: Int
        get() = (progress * 100f).toInt()
}
