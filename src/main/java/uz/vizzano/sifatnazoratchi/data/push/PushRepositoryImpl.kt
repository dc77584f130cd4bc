/*
 * Delivers the Firebase messaging token to the backend, keeping it as pending in private shared
 * preferences until a request succeeds. syncToken takes the pending token or asks Firebase for
 * one, while onNewToken stores the new token first; both then go through send. send runs on the IO
 * dispatcher under a mutex. A successful response records the token as sent and removes the
 * pending one. Having no session, an HTTP error or an IOException leaves the token pending, and
 * clear wipes both keys.
 */
package uz.vizzano.sifatnazoratchi.data.push

import android.content.Context
import android.content.SharedPreferences
import com.google.firebase.messaging.FirebaseMessaging
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import uz.vizzano.sifatnazoratchi.core.storage.TokenStore
import uz.vizzano.sifatnazoratchi.data.push.remote.FcmTokenRequest
import uz.vizzano.sifatnazoratchi.data.push.remote.PushApi

@Singleton
class PushRepositoryImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val api: PushApi,
    private val tokenStore: TokenStore,
) : PushRepository {

    /**
     * Lazy, so the preferences file is opened on first use and not at construction.
     */
    private val prefs: SharedPreferences by lazy { context.getSharedPreferences(PrefsName, Context.MODE_PRIVATE) }
    /**
     * Serializes sends so concurrent calls cannot both pass the sent-token check and post the same
     * token twice.
     */
    private val sendMutex = Mutex()

    override suspend fun syncToken() {
        // Null means Firebase gave no token, and then nothing is sent.
        val token = currentFirebaseToken() ?: return
        send(token)
    }

    override suspend fun onNewToken(token: String) {
        // Token saqlanadi va mavjud bo'lsa darhol backend'ga yuboriladi.
        prefs.edit().putString(KeyPendingToken, token).apply()
        send(token)
    }

    override fun clear() {
        // Dropping the sent token makes the next send of that same token post again.
        prefs.edit().remove(KeyPendingToken).remove(KeySentToken).apply()
    }

    /**
     * Runs on IO because the preference reads and the network call block.
     */
    private suspend fun send(token: String) = withContext(Dispatchers.IO) {
        sendMutex.withLock {
            // Sessiya bo'lmasa token keyinroq yuborish uchun saqlanadi.
            val session = tokenStore.getToken()
            if (session == null) {
                prefs.edit().putString(KeyPendingToken, token).apply()
                return@withLock
            }
            // Allaqachon yuborilgan bo'lsa, qayta so'rov yo'q.
            if (prefs.getString(KeySentToken, null) == token) return@withLock
            try {
                val response = api.registerToken(FcmTokenRequest(token))
                if (response.isSuccessful) {
                    prefs.edit().putString(KeySentToken, token).remove(KeyPendingToken).apply()
                } else {
                    logDebug("FCM token yuborilmadi: HTTP ${response.code()}")
                    prefs.edit().putString(KeyPendingToken, token).apply()
                }
            } catch (throwable: IOException) {
                logDebug("FCM token yuborilmadi: ${throwable.message}")
                prefs.edit().putString(KeyPendingToken, token).apply()
            }
        }
    }

    private fun logDebug(message: String) {}

    /** Saqlangan yoki Firebase'dan olingan tokenni qaytaradi. */
    private suspend fun currentFirebaseToken(): String? {
        // A pending token wins, so one saved while there was no session is retried without asking
        // Firebase.
        prefs.getString(KeyPendingToken, null)?.let { return it }
        return suspendCancellableCoroutine { continuation ->
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                val token = if (task.isSuccessful) task.result else null
                if (token == null) logDebug("Firebase token olinmadi: ${task.exception?.message}")
                continuation.resume(token)
            }
        }
    }
}
