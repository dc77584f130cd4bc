/*
 * Implements login, logout and session checks against the auth API, keeping the token, user and
 * last username in TokenStore. login sends the trimmed username and turns HTTP failures into
 * AuthError values through parseError. It rejects inactive accounts and users whose appRole is
 * null before anything is stored. Timeouts, I/O errors and other exceptions become failures, while
 * coroutine cancellation is rethrown. logout and restoreSession both clear the store, so
 * isLoggedIn reports false afterwards.
 */
package uz.vizzano.sifatnazoratchi.data.auth

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import java.net.SocketTimeoutException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.serialization.json.Json
import uz.vizzano.sifatnazoratchi.core.storage.TokenStore
import uz.vizzano.sifatnazoratchi.core.tracking.TrackingService
import uz.vizzano.sifatnazoratchi.data.auth.model.AuthErrorDto
import uz.vizzano.sifatnazoratchi.data.auth.model.LoginRequest
import uz.vizzano.sifatnazoratchi.data.auth.model.ValidationErrorDto
import uz.vizzano.sifatnazoratchi.data.auth.remote.AuthApi
import uz.vizzano.sifatnazoratchi.domain.auth.AuthError
import uz.vizzano.sifatnazoratchi.domain.auth.AuthUser
import uz.vizzano.sifatnazoratchi.domain.auth.LoginResult
import uz.vizzano.sifatnazoratchi.domain.auth.appRole

/**
 * AuthRepository ning haqiqiy amalga oshirilishi.
 *
 * Xato manbalari (oqimda):
 *  - 401 / 403 → [AuthError.InvalidCredentials] (foydalanuvchi/parol xato)
 *  - 422 → [AuthError.Validation] (input invalid)
 *  - 5xx → [AuthError.Server]
 *  - tarmoq / timeout → mos AuthError turlari
 *  - is_active=false → [AuthError.AccountInactive]
 *  - role qabul qilinmasa → token yozilmasdan [AuthError.UnsupportedRole]
 */
@Singleton
class AuthRepositoryImpl @Inject constructor(
    private val api: AuthApi,
    private val tokenStore: TokenStore,
    @ApplicationContext private val context: Context,
    private val json: Json,
) : AuthRepository {

    override suspend fun login(username: String, password: String, remember: Boolean): LoginResult {
        return try {
            val response = api.login(LoginRequest(username = username.trim(), password = password))

            if (!response.isSuccessful) {
                return LoginResult.Failure(
                    parseError(response.code(), response.errorBody()?.string())
                )
            }

            // A successful response with no body becomes an Unknown failure instead of a crash.
            val body = response.body()
                ?: return LoginResult.Failure(AuthError.Unknown("Javob bo'sh"))

            // Activity is checked before role, so an inactive user with an unsupported role gets
            // AccountInactive.
            if (!body.user.isActive) {
                return LoginResult.Failure(AuthError.AccountInactive)
            }

            val user = body.user.toDomain()
            if (user.appRole == null) {
                // The reported role prefers primaryRole, then the first entry of roles, and may be
                // null.
                return LoginResult.Failure(AuthError.UnsupportedRole(user.primaryRole ?: user.roles.firstOrNull()))
            }

            // remember is set for both token and user; the last username below is saved
            // either way.
            tokenStore.saveToken(body.token, remember = remember)
            tokenStore.saveUser(user, remember = remember)
            tokenStore.saveLastUsername(username.trim())

            LoginResult.Success(user)
        } catch (e: SocketTimeoutException) {
            LoginResult.Failure(AuthError.Timeout)
        } catch (e: IOException) {
            LoginResult.Failure(AuthError.Network)
        } catch (e: CancellationException) {
            // Rethrown so the catch-all below does not swallow coroutine cancellation.
            throw e
        } catch (e: Exception) {
            // qolgan barcha istisnolar (parsing va hokazo)
            LoginResult.Failure(AuthError.Unknown(e.message))
        }
    }

    override suspend fun logout() {
        // Server xato bo'lsa ham lokal tozalaymiz
        runCatching { api.logout() }
        // Runs whatever the server call did, because runCatching absorbs any failure of
        // api.logout.
        tokenStore.clear()
        // logout => lokatsiya ham yuborilmasin, service darhol to'xtasin
        TrackingService.stop(context)
    }

    /**
     * A blank token counts as logged out, the same as a missing one.
     */
    override suspend fun isLoggedIn(): Boolean =
        !tokenStore.getToken().isNullOrBlank()

    override suspend fun lastUsername(): String? = tokenStore.getLastUsername()

    override suspend fun restoreSession(): AuthUser? {
        val token = tokenStore.getToken()
        if (token.isNullOrBlank()) return null
        // A token with no cached user yields null, but the store is left as it is.
        val user = tokenStore.getUser() ?: return null

        // Defense-in-depth: keshlangan rol qabul qilinadiganmi tekshiramiz
        return if (user.appRole != null) {
            user
        } else {
            // Clearing here means a stored session whose role no longer maps cannot be restored
            // again and also fails isLoggedIn.
            tokenStore.clear()
            null
        }
    }

    /**
     * Examples: 503 gives Server(503), and 404 gives Unknown("HTTP 404").
     */
    private fun parseError(code: Int, raw: String?): AuthError = when (code) {
        401, 403 -> {
            // A missing or unparsable body gives InvalidCredentials(null).
            val msg = raw?.let { runCatching { json.decodeFromString(AuthErrorDto.serializer(), it) }.getOrNull()?.text }
            AuthError.InvalidCredentials(msg)
        }
        422 -> {
            val dto = raw?.let { runCatching { json.decodeFromString(ValidationErrorDto.serializer(), it) }.getOrNull() }
            // A 422 whose body is missing, unparsable or has no errors still gives Validation,
            // with an empty map.
            if (dto != null && dto.errors.isNotEmpty()) AuthError.Validation(dto.errors)
            else AuthError.Validation(emptyMap())
        }
        in 500..599 -> AuthError.Server(code)
        else -> AuthError.Unknown("HTTP $code")
    }
}
