/*
 * Immutable, serializable profile of a signed-in user; employeeId and branchId may be left out of
 * serialized input and then default to null.
 */
package uz.vizzano.sifatnazoratchi.domain.auth

import kotlinx.serialization.Serializable

@Serializable
data class AuthUser(
    val id: Int,
    val username: String,
    val isActive: Boolean,
    val employeeId: Int? = null,
    val primaryRole: String?,
    val roles: List<String>,
    val displayName: String,
    val phone: String?,
    val avatarUrl: String?,
    /**
     * Branch (filial) reference; only the id is stored.
     */
    val branchId: Int? = null,
)
