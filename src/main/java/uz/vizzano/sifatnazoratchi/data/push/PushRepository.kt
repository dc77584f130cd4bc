/*
 * Declares the operations for registering the device's push token with the backend.
 */
package uz.vizzano.sifatnazoratchi.data.push

interface PushRepository {
    suspend fun syncToken()
    suspend fun onNewToken(token: String)
    fun clear()
}
