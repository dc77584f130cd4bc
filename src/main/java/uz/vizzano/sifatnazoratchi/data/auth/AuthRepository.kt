/*
 * Declares the suspend authentication contract and maps the network UserDto into the domain
 * AuthUser.
 */
package uz.vizzano.sifatnazoratchi.data.auth

import uz.vizzano.sifatnazoratchi.domain.auth.AuthUser
import uz.vizzano.sifatnazoratchi.domain.auth.LoginResult
import uz.vizzano.sifatnazoratchi.core.network.toAbsoluteMediaUrl
import uz.vizzano.sifatnazoratchi.data.auth.model.UserDto

/**
 * Autentifikatsiya uchun repository kontrakti.
 */
interface AuthRepository {
    suspend fun login(username: String, password: String, remember: Boolean): LoginResult
    suspend fun restoreSession(): AuthUser?
    suspend fun logout()
    suspend fun isLoggedIn(): Boolean
    suspend fun lastUsername(): String?
}

internal fun UserDto.toDomain() = AuthUser(
    id = id,
    username = username,
    isActive = isActive,
    employeeId = employee?.id,
    primaryRole = role?.name,
    roles = roleNames.ifEmpty { roles.map { it.name } },
    displayName = employee?.name?.takeIf(String::isNotBlank) ?: username,
    phone = employee?.phone,
    avatarUrl = employee?.img.toAbsoluteMediaUrl(),
    branchId = employee?.branchId,
)
