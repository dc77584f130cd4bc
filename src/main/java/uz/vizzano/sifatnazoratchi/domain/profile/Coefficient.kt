package uz.vizzano.sifatnazoratchi.domain.profile

/** Koeffitsiyent: umumiy foiz, jami soni va kunlik bandlar. */
data class Coefficient(
    val percent: Double,
    val totalQuantity: Int,
    val daily: List<DailyCoefficient>,
)
