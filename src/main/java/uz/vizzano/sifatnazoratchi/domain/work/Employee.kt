/*
 * Describes one employee; only the id and name are always present.
 */
package uz.vizzano.sifatnazoratchi.domain.work

data class Employee(
    val id: Int,
    val name: String,
    val groupName: String?,
    val position: String?,
    val avatarUrl: String?,
)
