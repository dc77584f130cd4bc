/*
 * Drives the login form by keeping one LoginUiState in a StateFlow that the screen observes. Input
 * handlers replace single fields and clear the errors tied to them. onSubmit runs a local length
 * check, sets the loading flag, then calls the repository in viewModelScope and stores either the
 * returned user or the failure passed through applyError. Once the screen has acted on
 * loggedInUser, it calls onLoginHandled to reset the form.
 */
package uz.vizzano.sifatnazoratchi.feature.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import uz.vizzano.sifatnazoratchi.data.auth.AuthRepository
import uz.vizzano.sifatnazoratchi.domain.auth.LoginResult

@HiltViewModel
class LoginViewModel @Inject constructor(
    private val repository: AuthRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(LoginUiState())
    val state: StateFlow<LoginUiState> = _state.asStateFlow()

    init {
        // "Meni eslab qol" oldingi login'ini oldindan to'ldirib beradi.
        viewModelScope.launch {
            // A null result leaves the current username untouched.
            repository.lastUsername()?.let { last ->
                _state.update { it.copy(username = last) }
            }
        }
    }

    // region Kiritish
    fun onUsernameChange(value: String) = _state.update {
        it.copy(username = value, usernameError = null, formError = null)
    }

    fun onPasswordChange(value: String) = _state.update {
        it.copy(password = value, passwordError = null, formError = null)
    }

    fun onRememberMeChange(value: Boolean) = _state.update { it.copy(rememberMe = value) }

    fun onTogglePasswordVisibility() = _state.update { it.copy(passwordVisible = !it.passwordVisible) }
    // endregion

    fun onSubmit() {
        val current = _state.value
        // Besides blank fields, this also rejects taps while a request is running, because
        // canSubmit is false whenever isLoading is true.
        if (!current.canSubmit) return

        // Tarmoq chaqiruvidan oldin yengil mahalliy tekshiruv.
        if (current.password.length < MIN_PASSWORD_LENGTH) {
            // For example, a five-character password stops here with no network call, and
            // isLoading stays false.
            _state.update { it.copy(passwordError = "Parol kamida $MIN_PASSWORD_LENGTH ta belgidan iborat bo'lsin") }
            return
        }

        // Setting isLoading before launching makes any later onSubmit return early until the
        // result arrives.
        _state.update { it.copy(isLoading = true, usernameError = null, passwordError = null, formError = null) }

        viewModelScope.launch {
            // Uses the snapshot taken at tap time, so edits made during loading do not change the
            // request.
            when (val result = repository.login(current.username, current.password, current.rememberMe)) {
                is LoginResult.Success -> _state.update {
                    it.copy(isLoading = false, loggedInUser = result.user)
                }
                is LoginResult.Failure -> _state.update { it.applyError(result.error) }
            }
        }
    }

    /** Kirgan foydalanuvchi uzatilgach formani tozalaydi; oxirgi login qoladi. */
    fun onLoginHandled() = _state.update { LoginUiState(username = it.username.trim()) }

    /** Forma xatosi ko'rsatilgandan keyin uni tozalaydi. */
    fun onErrorShown() = _state.update { it.copy(formError = null) }

    private companion object {
        /**
         * The check is length < 6, so a password of exactly six characters passes.
         */
        const val MIN_PASSWORD_LENGTH = 6
    }
}
