/*
 * Tracks the app session, starting at Checking until the saved session is restored. It then moves
 * to LoggedIn or LoggedOut. For a restored or newly logged-in user it syncs the push token and
 * connects the realtime channel with the user's id and branch. A parallel collector on the stored
 * user only replaces the user inside an open session and never opens one. Logout disconnects
 * first, then clears auth and push data before showing LoggedOut.
 */
package uz.vizzano.sifatnazoratchi.feature.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import uz.vizzano.sifatnazoratchi.core.realtime.RealtimeClient
import uz.vizzano.sifatnazoratchi.core.storage.TokenStore
import uz.vizzano.sifatnazoratchi.data.auth.AuthRepository
import uz.vizzano.sifatnazoratchi.data.push.PushRepository
import uz.vizzano.sifatnazoratchi.domain.auth.AuthUser

/** Qurilmadagi sessiyani ishga tushganda tiklaydi va chiqishni boshqaradi. */
@HiltViewModel
class SessionViewModel @Inject constructor(
    private val repository: AuthRepository,
    private val pushRepository: PushRepository,
    private val realtimeClient: RealtimeClient,
    private val tokenStore: TokenStore,
) : ViewModel() {

    private val _state = MutableStateFlow<SessionState>(SessionState.Checking)
    val state: StateFlow<SessionState> = _state.asStateFlow()

    init {
        // Starts before the restore, but emissions are ignored while the state is still Checking.
        observeUser()
        viewModelScope.launch {
            val user = repository.restoreSession()
            // Sessiya tiklanmasa — kirish ekrani.
            _state.value = if (user != null) SessionState.LoggedIn(user) else SessionState.LoggedOut

            // Sessiya tiklandi — push tokenni sinxronlaymiz va realtime kanalini ulaymiz.
            if (user != null) {
                // syncToken suspends here, so realtime connects only after it returns.
                pushRepository.syncToken()
                realtimeClient.connect(user.id, user.branchId)
            }
        }
    }

    /** Saqlangan foydalanuvchi yangilansa, ochiq sessiyadagi foydalanuvchini almashtiradi. */
    private fun observeUser() {
        viewModelScope.launch {
            tokenStore.user.collect { user ->
                if (user != null) {
                    // Null emissions, for example after logout clears storage, leave the state
                    // unchanged.
                    _state.update { current -> if (current is SessionState.LoggedIn) SessionState.LoggedIn(user) else current }
                }
            }
        }
    }

    /** Kirish muvaffaqiyatli — sessiyani ochamiz. */
    fun onLoggedIn(user: AuthUser) {
        _state.value = SessionState.LoggedIn(user)
        // Unlike the restore path, token sync runs in its own coroutine, so connect does not wait
        // for it.
        viewModelScope.launch { pushRepository.syncToken() }
        // Sessiya ochildi — realtime kanalini ulaymiz.
        realtimeClient.connect(user.id, user.branchId)
    }

    /** Chiqish — kanalni uzamiz, sessiyani tugatamiz, push ma’lumotini tozalaymiz, kirish ekrani qaytadi. */
    fun onLogout() {
        // Disconnects synchronously; the state stays LoggedIn until logout and clear finish.
        realtimeClient.disconnect()
        viewModelScope.launch {
            repository.logout()
            pushRepository.clear()
            _state.value = SessionState.LoggedOut
        }
    }
}
