package uz.vizzano.sifatnazoratchi.domain.defect

/** Nuqson mahsulotining jazo holati. */
enum class PenaltyKind(val label: String) {
    /** Jarima. */
    Penalty("Jarima"),

    /** Berildi. */
    Paid("Berildi"),
}
