/*
 * A login ends either as Success holding the user or as Failure holding an error.
 */
package uz.vizzano.sifatnazoratchi.domain.auth

sealed interface LoginResult {
    data class Success(val user: AuthUser) : LoginResult
    data class Failure(val error: AuthError) : LoginResult
}
