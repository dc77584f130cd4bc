/*
 * Retrofit endpoints for logging in with a LoginRequest body and logging out, both as suspend
 * calls.
 */
package uz.vizzano.sifatnazoratchi.data.auth.remote

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import uz.vizzano.sifatnazoratchi.data.auth.model.LoginRequest
import uz.vizzano.sifatnazoratchi.data.auth.model.LoginResponse

/**
 * Returning Response instead of the bare body means non-2xx replies do not throw, so callers must
 * check the status code and error body themselves.
 */
interface AuthApi {

    /** `POST login` */
    @POST("login")
    suspend fun login(
        @Body body: LoginRequest,
    ): Response<LoginResponse>

    /** `POST logout` */
    @POST("logout")
    suspend fun logout(): Response<Unit>
}
