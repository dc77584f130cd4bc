/*
 * One penalty listed on a defect: employee name, amount and kind.
 */
package uz.vizzano.sifatnazoratchi.domain.defect

data class DefectPenalty(
    val employeeName: String,
    val amount: Double,
    val kind: PenaltyKind,
)
