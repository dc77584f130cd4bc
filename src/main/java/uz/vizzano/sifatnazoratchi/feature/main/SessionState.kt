package uz.vizzano.sifatnazoratchi.feature.main

import uz.vizzano.sifatnazoratchi.domain.auth.AuthUser

/** Ilova darajasidagi sessiya holati. */
sealed interface SessionState {
    /** Saqlangan sessiyani tekshirish davom etmoqda. */
    data object Checking : SessionState
    /**
     * Restore found no user, or logout has finished.
     */
    data object LoggedOut : SessionState
    data class LoggedIn(val user: AuthUser) : SessionState
}
