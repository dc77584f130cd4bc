/*
 * Keeps the auth token and signed-in user in memory and, when the caller asks to be remembered, in
 * encrypted SharedPreferences so the session survives a restart. Writes always update memory, then
 * either persist the value or delete any earlier persisted copy. Reads check memory first and
 * cache whatever they load from prefs. The user is exposed as a StateFlow, so observers see saves,
 * avatar changes and clear.
 */
package uz.vizzano.sifatnazoratchi.core.storage

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import uz.vizzano.sifatnazoratchi.domain.auth.AuthUser

@Singleton
class TokenStore @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    /**
     * Volatile so a token written on one IO thread is seen by reads on another.
     */
    @Volatile
    private var inMemoryToken: String? = null
    private val _user = MutableStateFlow<AuthUser?>(null)

    val user: StateFlow<AuthUser?> = _user.asStateFlow()

    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Lazy, so the keystore key and encrypted file are set up on first access. hasStoredToken does
     * not switch to Dispatchers.IO, so it can trigger this setup on the caller's thread.
     */
    private val prefs: SharedPreferences by lazy {
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        EncryptedSharedPreferences.create(
            context,
            PREFS_NAME,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }

    suspend fun saveToken(token: String, remember: Boolean) = withContext(Dispatchers.IO) {
        inMemoryToken = token
        if (remember) {
            prefs.edit().putString(KEY_TOKEN, token).apply()
        } else {
            // Deleting here keeps an older remembered token from returning after a restart; the
            // new token lives only in memory.
            prefs.edit().remove(KEY_TOKEN).apply()
        }
    }

    suspend fun getToken(): String? = withContext(Dispatchers.IO) {
        // After a restart memory is null, so a remembered token is read from prefs and cached for
        // later calls.
        inMemoryToken ?: prefs.getString(KEY_TOKEN, null)?.also { inMemoryToken = it }
    }

    /**
     * Reads prefs only, so a memory-only token gives false; a blank stored value also gives false.
     */
    fun hasStoredToken(): Boolean = prefs.getString(KEY_TOKEN, null)?.isNotBlank() == true

    suspend fun clear() = withContext(Dispatchers.IO) {
        inMemoryToken = null
        _user.value = null
        // Memory is cleared before the asynchronous apply, so callers see the logout at once.
        prefs.edit().remove(KEY_TOKEN).remove(KEY_USER).apply()
    }

    suspend fun saveUser(user: AuthUser, remember: Boolean) = withContext(Dispatchers.IO) {
        _user.value = user
        if (remember) {
            prefs.edit().putString(KEY_USER, json.encodeToString(AuthUser.serializer(), user)).apply()
        } else {
            prefs.edit().remove(KEY_USER).apply()
        }
    }

    /**
     * Update the avatar URL on the cached user (in-memory and, if a persisted user
     * exists, the encrypted prefs too). No-op if there is no current user.
     */
    suspend fun updateAvatar(avatarUrl: String?) = withContext(Dispatchers.IO) {
        val current = _user.value ?: return@withContext
        if (current.avatarUrl == avatarUrl) return@withContext
        val updated = current.copy(avatarUrl = avatarUrl)
        _user.value = updated
        // Only an already persisted user is rewritten, so a user saved without remember stays off
        // disk.
        if (prefs.contains(KEY_USER)) {
            prefs.edit()
                .putString(KEY_USER, json.encodeToString(AuthUser.serializer(), updated))
                .apply()
        }
    }

    suspend fun getUser(): AuthUser? = withContext(Dispatchers.IO) {
        // Stored JSON that fails to decode yields null instead of throwing.
        _user.value ?: prefs.getString(KEY_USER, null)
            ?.let { runCatching { json.decodeFromString(AuthUser.serializer(), it) }.getOrNull() }
            ?.also { _user.value = it }
    }

    /** Persist the last used username. */
    suspend fun saveLastUsername(username: String) = withContext(Dispatchers.IO) {
        // Saved whatever remember was, and clear does not remove it.
        prefs.edit().putString(KEY_LAST_USERNAME, username).apply()
    }

    /** Returns the most recently saved username, or null if none was saved. */
    suspend fun getLastUsername(): String? = withContext(Dispatchers.IO) {
        prefs.getString(KEY_LAST_USERNAME, null)
    }

    private companion object {
        const val PREFS_NAME = "sifatnazoratchi_secure_prefs"
        const val KEY_TOKEN = "jwt_token"
        const val KEY_USER = "auth_user"
        const val KEY_LAST_USERNAME = "last_username"
    }
}
