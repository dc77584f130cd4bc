package uz.vizzano.sifatnazoratchi.domain.work

/** One 2nd-check payment. */
data class SecondCheckPayment(
    val id: Int,
    val amount: Double,
    val date: String,
    val isReversed: Boolean,
)
