package ru.alrero.plnb.feature.planner.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.alrero.plnb.feature.planner.data.PlannerRepository

class PlannerViewModel : ViewModel() {
    private val repo = PlannerRepository(App.http)

    private val _state = MutableStateFlow(PlannerState())
    fun loadTelegramStatus(): Job = viewModelScope.launch {
        runCatching { repo.telegramStatus() }.onSuccess { s ->
            _state.update {
                it.copy(
                    tgConnected = s.connected, tgBotUsername = s.botUsername,
                )
            }
            // Mappings are fetched only for a connected account, as a separate job that finishes
            // after this one.
            if (s.connected) loadTelegramMappings()
        }
    }

    fun telegramGenerateCode(): Job = viewModelScope.launch {
        runCatching { repo.telegramGenerateCode() }.onSuccess { r ->
            _state.update { it.copy(tgBotUsername = r.botUsername, tgCode = r.code) }
        }
    }

    fun telegramDisconnect(): Job = viewModelScope.launch {
        runCatching { repo.telegramDisconnect() }.onSuccess {
            _state.update {
                // The bot username is kept; only the code and mappings are cleared.
                it.copy(
                    tgConnected = false,
                    tgCode = "", tgMappings = emptyList()
                )
            }
        }
    }

    fun loadTelegramMappings(): Job = viewModelScope.launch {
        runCatching { repo.telegramMappings() }.onSuccess { ms ->
            _state.update { it.copy(tgMappings = ms) }
        }
    }

    fun telegramDeleteMapping(contact: String): Job = viewModelScope.launch {
        // The list is re-fetched after a delete instead of being edited locally, so it shows what
        // the repository returns.
        runCatching { repo.telegramDeleteMapping(contact) }.onSuccess { loadTelegramMappings() }
    }

    fun transcribeAudio(audio: ByteArray, onResult: (String) -> Unit): Job =
        viewModelScope.launch {
            // transcribe returns a Result, so onResult runs only on success and failures go to
            // fail.
            repo.transcribe(audio)
                .onSuccess { text -> onResult(text) }
                .onFailure { e -> fail(e.message) }
        }
}
