package uz.vizzano.sifatnazoratchi.domain.auth

/** Login/sessiya xatolari; LoginViewModel ularni forma xatosiga aylantiradi. */
sealed interface AuthError {
    data class InvalidCredentials(val serverMessage: String?) : AuthError
    data class Validation(val fieldErrors: Map<String, List<String>>) : AuthError
    data object AccountInactive : AuthError
    data class UnsupportedRole(val roleName: String?) : AuthError
    data object Network : AuthError
    data object Timeout : AuthError
    data class Server(val code: Int) : AuthError
    data class Unknown(val message: String?) : AuthError
}
