package uz.vizzano.sifatnazoratchi.feature.orderdetail

/**
 * Pairs a tarification id with its name; data-class equality compares both fields.
 */
private data class ReportingStage(val tarificationId: Int, val name: String)
