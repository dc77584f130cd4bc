/*
 * Identifies the employee a defect is attributed to, with an optional avatar.
 */
package uz.vizzano.sifatnazoratchi.domain.defect

data class DefectEmployee(val id: Int, val name: String, val avatarUrl: String?)
