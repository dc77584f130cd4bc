package uz.vizzano.sifatnazoratchi.data.auth.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Login javobidagi foydalanuvchi. Rol nomlari `role_names` da yoki `roles` obyektlarida keladi.
 */
@Serializable
data class UserDto(
    val id: Int,
    val username: String,
    @SerialName("is_active") val isActive: Boolean = true,
    val employee: UserEmployeeDto? = null,
    val role: RoleDto? = null,
    @SerialName("role_names") val roleNames: List<String> = emptyList(),
    val roles: List<RoleDto> = emptyList(),
)

/** Foydalanuvchiga bog'langan xodim; hamma maydon ixtiyoriy. */
@Serializable
data class UserEmployeeDto(
    val id: Int? = null,
    val name: String? = null,
    val phone: String? = null,
    val img: String? = null,
    @SerialName("branch_id") val branchId: Int? = null,
)
