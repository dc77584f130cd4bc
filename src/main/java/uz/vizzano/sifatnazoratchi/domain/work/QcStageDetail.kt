package uz.vizzano.sifatnazoratchi.domain.work

/** Per-stage breakdown: unit price and good/fail counts. */
data class QcStageDetail(
    val tarificationId: Int,
    val name: String,
    val unitPrice: Double,
    val goodCount: Int,
    val failCount: Int,
    val failPendingCount: Int,
)
