/*
 * OkHttp interceptor that adds the stored token as a Bearer Authorization header to every request
 * except those whose path ends in "/login".
 */
package uz.vizzano.sifatnazoratchi.core.network

import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response
import uz.vizzano.sifatnazoratchi.core.storage.TokenStore

/** Har bir so'rovga `Authorization: Bearer` — login so'rovi bundan mustasno. */
class AuthTokenInterceptor(private val tokenStore: TokenStore) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (request.url.encodedPath.endsWith("/login")) return chain.proceed(request)

        // intercept is synchronous, so runBlocking holds the network thread until the token store
        // returns.
        val token = runBlocking { tokenStore.getToken() }
        // A null or blank token sends the request unchanged.
        val withToken = if (!token.isNullOrBlank()) {
            request.newBuilder().header("Authorization", "Bearer $token").build()
        } else {
            request
        }
        return chain.proceed(withToken)
    }
}
