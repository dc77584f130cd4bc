package uz.vizzano.sifatnazoratchi.data.auth

import uz.vizzano.sifatnazoratchi.domain.auth.AuthUser
import uz.vizzano.sifatnazoratchi.domain.auth.LoginResult

/**
 * Autentifikatsiya uchun repository kontrakti.
 */
interface AuthRepository {
    suspend fun login(username: String, password: String, remember: Boolean): LoginResult
    /**
     * A null result means no session was restored.
     */
    suspend fun restoreSession(): AuthUser?
    suspend fun logout()
    suspend fun isLoggedIn(): Boolean
    /**
     * Null when no username is available.
     */
    suspend fun lastUsername(): String?
}
