package uz.vizzano.sifatnazoratchi.domain.work

/** Second-check payments with their total and count. */
data class SecondCheckReport(
    val total: Double,
    val count: Int,
    val payments: List<SecondCheckPayment>,
)
