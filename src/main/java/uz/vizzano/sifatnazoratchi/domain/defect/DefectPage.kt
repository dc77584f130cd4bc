package uz.vizzano.sifatnazoratchi.domain.defect

/** One page of defects + the fields needed to know if there's more. */
data class DefectPage(
    val items: List<Defect>,
    val page: Int,
    val total: Int,
    val hasMore: Boolean,
)
