/*
 * Carries one chat contact; only the employee id and name are required.
 */
package uz.vizzano.sifatnazoratchi.domain.chat

data class ChatContact(
    val employeeId: Int,
    val userId: Int?,
    val name: String,
    val avatarUrl: String?,
    val position: String?,
    val department: String?,
)
