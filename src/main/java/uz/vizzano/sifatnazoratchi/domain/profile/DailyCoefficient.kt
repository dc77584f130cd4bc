package uz.vizzano.sifatnazoratchi.domain.profile

/** Koeffitsiyentning kunlik bandi: kun, soni, me'yor (min), foiz. */
data class DailyCoefficient(
    val date: String,
    val quantity: Int,
    val normativeMinutes: Double,
    val percent: Double,
)
