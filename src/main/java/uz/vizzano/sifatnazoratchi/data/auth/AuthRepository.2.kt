package uz.vizzano.sifatnazoratchi.data.auth

import uz.vizzano.sifatnazoratchi.core.network.toAbsoluteMediaUrl
import uz.vizzano.sifatnazoratchi.data.auth.model.UserDto
import uz.vizzano.sifatnazoratchi.domain.auth.AuthUser

/**
 * Empty roleNames fall back to the names in roles; a missing or blank employee name shows the
 * username.
 */
internal fun UserDto.toDomain() = AuthUser(
    id = id,
    username = username,
    isActive = isActive,
    employeeId = employee?.id,
    roleName = role?.name,
    roleNames = roleNames.ifEmpty { roles.map { it.name } },
    displayName = employee?.name?.takeIf(String::isNotBlank) ?: username,
    phone = employee?.phone,
    avatarUrl = employee?.img.toAbsoluteMediaUrl(),
    branchId = employee?.branchId,
)
