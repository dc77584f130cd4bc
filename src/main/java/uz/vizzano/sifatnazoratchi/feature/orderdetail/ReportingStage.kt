/*
 * Immutable value holding a tarification id and a name, compared field by field.
 */
package uz.vizzano.sifatnazoratchi.feature.orderdetail

internal data class ReportingStage(val tarificationId: Int, val name: String)
