package ru.alrero.plnb.feature.planner.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.alrero.plnb.core.network.CreateRecurringTaskRequest
import ru.alrero.plnb.feature.planner.data.PlannerRepository

class PlannerViewModel : ViewModel() {
    private val _state = MutableStateFlow(PlannerState())

    private val repo = PlannerRepository(createAppHttpClient())

    fun setTaskTag(id: String, tag: String, color: String): Job = viewModelScope.launch {
        // On failure the state is left unchanged.
        runCatching { repo.setTaskTag(id, tag, color) }
            .onSuccess { updated ->
                _state.update { s ->
                    s.copy(tasks = s.tasks.map { if (it.id == id) updated else it })
                }
            }
    }

    fun sendAiChatMessage(text: String): Job = viewModelScope.launch {
        // The previous reply is cleared up front and stays null if the request fails.
        _state.update { it.copy(isChatLoading = true, chatReply = null) }
        runCatching { repo.sendAiChatMessage(text) }
            .onSuccess { reply -> _state.update { it.copy(chatReply = reply, isChatLoading = false) } }
            .onFailure { e -> _state.update { it.copy(error = e.message, isChatLoading = false) } }
    }

    fun processVoiceMemo(transcript: String): Job = viewModelScope.launch {
        _state.update { it.copy(isVoiceProcessing = true) }
        // Empty tag and list collections are sent as null
        val tags = _state.value.userTags.takeIf { it.isNotEmpty() }
        val lists = _state.value.backlogLists.map { it.name }.takeIf { it.isNotEmpty() }
        runCatching { repo.processVoiceMemo(transcript, tags, lists) }
            .onSuccess {
                runCatching { repo.getTasks() }.onSuccess { tasks ->
                    _state.update { it.copy(tasks = tasks, scrollInboxSignal = it.scrollInboxSignal + 1) }
                    detectTagsForAllTasks()
                    syncReminders(tasks)
                }
                // Runs whether or not the task reload succeeded, so the flag stays set until the
                // reload finishes and is cleared even if the reload fails.
                _state.update { it.copy(isVoiceProcessing = false) }
            }
            .onFailure {
                _state.update { it.copy(isVoiceProcessing = false) }
            }
    }

    fun addRecurringTask(req: CreateRecurringTaskRequest): Job = viewModelScope.launch {
        runCatching { repo.createRecurringTask(req) }
            .onSuccess { created ->
                _state.update { it.copy(recurringTasks = it.recurringTasks + created) }
                // The task list is reloaded after the recurring task is added; a failed reload
                // leaves the old tasks in place.
                runCatching { repo.getTasks() }.onSuccess { tasks ->
                    _state.update { it.copy(tasks = tasks) }
                }
            }
    }
}
