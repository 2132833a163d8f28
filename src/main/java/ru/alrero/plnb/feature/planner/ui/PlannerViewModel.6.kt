package ru.alrero.plnb.feature.planner.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.alrero.plnb.core.data.BACKLOG_LIST_COLORS
import ru.alrero.plnb.feature.planner.data.PlannerRepository

class PlannerViewModel(private val repo: PlannerRepository) : ViewModel() {

    private val _state = MutableStateFlow(PlannerState())

    /**
     * The state changes only after the repository call succeeds; a failure is swallowed and leaves
     * the habit's pause as it was.
     */
    fun pauseHabit(id: String, untilJd: Int?): Job {
        return viewModelScope.launch {
            runCatching { repo.pauseHabit(id, untilJd) }
                .onSuccess {
                    _state.update { s ->
                        s.copy(habits = s.habits.map { if (it.id == id) it.copy(pausedUntilJd = untilJd) else it })
                    }
                }
        }
    }

    fun deleteHabit(id: String): Job {
        return viewModelScope.launch {
            // The habit is removed from state whatever the first call returns, then deleted once more.
            runCatching { repo.deleteHabit(id) }
            _state.update { s -> s.copy(habits = s.habits.filter { it.id != id }) }
            runCatching { repo.deleteHabit(id) }
        }
    }

    fun addTask(title: String, tag: String, color: String, day: Int?): Job {
        return viewModelScope.launch {
            runCatching { repo.createTask(title, tag, color, null, day, 30) }
                .onSuccess { task ->
                    _state.update { s -> s.copy(tasks = listOf(task) + s.tasks) }
                    // Tag detection runs only for tasks the repository accepted.
                    detectTagsForTask(task)
                }
        }
    }

    fun selectBacklogList(name: String?) = _state.update { it.copy(selectedBacklogList = name) }

    fun addBacklogList(name: String) = viewModelScope.launch {
        val existing = _state.value.backlogLists
        // Colors cycle by the number of lists already present.
        val color = BACKLOG_LIST_COLORS[existing.size % BACKLOG_LIST_COLORS.size]
        runCatching { repo.createBacklogList(name, color) }
            .onSuccess { list -> _state.update { it.copy(backlogLists = it.backlogLists + list) } }
    }

    fun deleteBacklogList(name: String) = viewModelScope.launch {
        runCatching { repo.deleteBacklogList(name) }
            .onSuccess { _state.update { it.copy(backlogLists = it.backlogLists.filter { l -> l.name != name }) } }
    }

}
