package uz.vizzano.sifatnazoratchi.feature.auth

import uz.vizzano.sifatnazoratchi.domain.auth.AuthUser

/**
 * Login ekrani holati (yagona ma'lumot manbai).
 */
data class LoginUiState(
    val username: String = "",
    val password: String = "",
    val rememberMe: Boolean = true,
    val passwordVisible: Boolean = false,
    val isLoading: Boolean = false,
    /** Maydonga egalanuvchi xatolar (server validatsiyasi yoki mahalliy). */
    val usernameError: String? = null,
    val passwordError: String? = null,
    /** Butun formaga tegishli xato. */
    val formError: String? = null,
    /** Muvaffaqiyatli kirilganda to'ldiriladi. */
    val loggedInUser: AuthUser? = null,
) {
    /** Kirish tugmasi faol bo'lishi uchun minimal shart. */
    val canSubmit: Boolean get() = username.isNotBlank() && password.isNotBlank() && !isLoading
}
