/*
 * Immutable record of one salary change, with amounts before and after.
 */
package uz.vizzano.sifatnazoratchi.domain.profile

data class SalaryChange(val id: Int, val date: String, val from: Double, val to: Double)
