package ru.alrero.plnb.feature.planner.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.alrero.plnb.core.notifications.NotificationScheduler
import ru.alrero.plnb.feature.planner.data.PlannerRepository

class PlannerViewModel(
    private val repo: PlannerRepository,
    private val scheduler: NotificationScheduler
) : ViewModel() {
    private val _state = MutableStateFlow(PlannerState())

    /** Remove a checklist line locally, update the task's item count, then delete it on the server. */
    fun deleteChecklistItem(taskId: String, id: String) = viewModelScope.launch {
        // With no loaded checklist for the task, nothing changes and no server delete is sent.
        val current = _state.value.checklists[taskId] ?: return@launch
        val next = current.filterNot { it.id == id }
        _state.update { s ->
            s.copy(
                checklists = s.checklists + (taskId to next),
                tasks = s.tasks.map { t -> if (t.id == taskId) t.copy(checklistCount = next.size) else t }
            )
        }
        // Server failures are swallowed, so the item stays removed locally even if the delete
        // never reached the server.
        runCatching { repo.deleteChecklistItem(id) }
    }

    /**
     * Request generated checklist items for this task from [source] and [transcript]. Appends the
     * items to the existing list.
     */
    fun generateChecklist(taskId: String, source: String, transcript: String = "") = viewModelScope.launch {
        // The task stays marked loading until success or failure clears it.
        _state.update { it.copy(checklistLoading = it.checklistLoading + taskId) }
        runCatching { repo.generateChecklist(taskId, source, transcript) }
            .onSuccess { generated ->
                val cur = _state.value.checklists[taskId] ?: emptyList()
                val next = cur + generated
                _state.update { s ->
                    s.copy(
                        checklists = s.checklists + (taskId to next),
                        checklistLoading = s.checklistLoading - taskId,
                        tasks = s.tasks.map { t -> if (t.id == taskId) t.copy(checklistCount = next.size) else t }
                    )
                }
            }
            .onFailure { _state.update { it.copy(checklistLoading = it.checklistLoading - taskId) } }
    }

    /**
     * Report minutes spent on a habit and apply the returned state. When the habit has just been
     * completed and a message came back, a notification is raised.
     */
    fun reportHabitUsage(id: String, date: Int, minutes: Int) = viewModelScope.launch {
        // On failure the habit state is left unchanged.
        runCatching { repo.setHabitUsage(id, date, minutes) }.onSuccess { r ->
            val title = _state.value.habits.firstOrNull { it.id == id }?.title ?: "Привычка"
            _state.update { s ->
                s.copy(habits = s.habits.map { h ->
                    if (h.id == id) h.copy(done = r.done, minutesToday = r.minutes) else h
                })
            }
            // Only a fresh completion with a non-blank message raises a notification.
            if (r.justCompleted && !r.message.isNullOrBlank()) {
                scheduler.notifyHabitDone(id, "Готово: $title", r.message)
            }
        }
    }
}
