package uz.vizzano.sifatnazoratchi.domain.profile

/** Avans. */
data class Advance(
    val id: Int,
    val date: String,
    val amount: Double,
    val comment: String?,
)
