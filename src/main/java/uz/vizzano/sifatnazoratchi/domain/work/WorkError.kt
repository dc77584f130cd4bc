package uz.vizzano.sifatnazoratchi.domain.work

/**
 * Rejected and Unknown carry nullable messages, so callers need their own fallback text.
 */
sealed interface WorkError {
    data object Unauthorized : WorkError
    data object Timeout : WorkError
    data object Network : WorkError
    data object NotFound : WorkError
    /** Request rejected by the server, with its optional [serverMessage]. */
    data class Rejected(val serverMessage: String?) : WorkError
    data class Server(val code: Int) : WorkError
    data class Unknown(val message: String?) : WorkError
}
