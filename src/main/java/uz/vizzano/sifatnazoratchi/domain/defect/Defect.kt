package uz.vizzano.sifatnazoratchi.domain.defect

/** One defect record. */
data class Defect(
    val id: Int,
    val orderName: String,
    val imageUrl: String?,
    val productType: String?,
    val stageName: String?,
    val stageTarificationId: Int?,
    val description: String?,
    val employee: DefectEmployee?,
    val otkEmployee: String,
    val fixedByEmployee: String?,
    val date: String,
    val time: String,
    val isFixed: Boolean,
    val penalties: List<DefectPenalty>,
) {
    /** A defect can be confirmed fixed only while it's still pending and has a stage. */
    val canConfirmFix: Boolean get() = !isFixed && stageTarificationId != null
}
