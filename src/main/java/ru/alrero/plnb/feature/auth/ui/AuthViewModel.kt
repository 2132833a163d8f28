/*
 * Handles login and registration. Each action trims the email (and the name) and calls
 * AuthRepository inside viewModelScope. The state is set to loading, then to success or error.
 * Failures go through friendlyError, which turns server and network errors into Russian messages
 * for the user.
 */
package ru.alrero.plnb.feature.auth.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import javax.inject.Inject
import ru.alrero.plnb.feature.auth.data.AuthRepository

@HiltViewModel
class AuthViewModel @Inject constructor(
    private val repo: AuthRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(AuthUiState())
    val state: StateFlow<AuthUiState> = _state.asStateFlow()

    fun login(email: String, password: String) = launch {
        repo.login(email.trim(), password)
    }

    fun register(email: String, password: String, name: String) = launch {
        repo.register(email.trim(), password, name.trim())
    }

    /**
     * Each step sets a new AuthUiState instead of copying, so a new attempt drops any earlier
     * error or success.
     */
    private fun launch(block: suspend () -> Unit) {
        viewModelScope.launch {
            _state.value = AuthUiState(loading = true)
            runCatching { block() }
                .onSuccess { _state.value = AuthUiState(success = true) }
                .onFailure { _state.value = AuthUiState(error = friendlyError(it)) }
        }
    }

    /** Превращает сырые сетевые/серверные ошибки в понятные пользователю сообщения. */
    private fun friendlyError(e: Throwable): String {
        // The HTTP error body is parsed as JSON and its "error" field is read; any read or parse
        // failure gives null.
        val server = (e as? retrofit2.HttpException)?.let { h ->
            runCatching {
                val body = h.response()?.errorBody()?.string().orEmpty()
                org.json.JSONObject(body).optString("error")
            }.getOrNull()
        }
        // Blank server text counts as missing. For example, {"error":""} falls back to e.message,
        // or to the generic network message when that is null.
        val msg = server?.takeIf { it.isNotBlank() }
            ?: e.message ?: "Ошибка сети"
        // Matching ignores case. Text that matches no case is shown unchanged.
        return when {
            msg.contains("already registered", true) ->
                "Эта почта уже зарегистрирована — войдите или укажите другую"
            msg.contains("at least 8", true) ->
                "Пароль — минимум 8 символов"
            msg.contains("invalid credentials", true) || msg.contains("401") ->
                "Неверная почта или пароль"
            else -> msg
        }
    }

    /**
     * copy keeps the loading and success flags as they are.
     */
    fun clearError() {
        _state.value = _state.value.copy(error = null)
    }
}
