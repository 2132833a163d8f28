package ru.alrero.plnb.feature.planner.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.alrero.plnb.core.network.DetectTagsItem
import ru.alrero.plnb.core.network.HabitDto
import ru.alrero.plnb.core.network.TaskDto
import ru.alrero.plnb.feature.planner.data.PlannerRepository

class PlannerViewModel(
    private val repo: PlannerRepository,
) : ViewModel() {

    /**
     * The planner opens on the Daily tab, showing the month that contains today.
     */
    private val _state = MutableStateFlow(
        PlannerState(
            tab = PlannerTab.Daily,
            monthFirstJd = firstJdForMonthOf(todayJd()),
        )
    )

    /**
     * Only the first result of the one-item batch is cached. A failed request leaves the cache as
     * it is, and so do null tags, which end the coroutine before the update is applied.
     */
    private fun detectTagsForTask(task: ru.alrero.plnb.core.network.TaskDto): Job = viewModelScope.launch {
        runCatching { repo.detectTagsBatch(listOf(DetectTagsItem(task.id, task.title))) }
            .getOrNull()?.firstOrNull()?.let { r ->
                _state.update { st ->
                    st.copy(taskTagsCache = st.taskTagsCache + (r.id to (r.tags ?: return@launch)))
                }
            }
    }

    fun toggleTask(id: String) = viewModelScope.launch {
        // The new done value is the opposite of the cached one. An id that isn't in the state
        // sends no request.
        val task = _state.value.tasks.find { it.id == id } ?: return@launch
        runCatching { repo.toggleTask(id, !task.done) }
            .onSuccess { updated ->
                _state.update { s -> s.copy(tasks = s.tasks.map { if (it.id == id) updated else it }) }
            }
    }

    fun returnToBacklog(id: String) = viewModelScope.launch {
        // A null day moves the task back to the backlog.
        runCatching { repo.moveTask(id, null) }
            .onSuccess { updated ->
                _state.update { s -> s.copy(tasks = s.tasks.map { if (it.id == id) updated else it }) }
            }
    }

    fun assignToDay(id: String, jd: Int) = viewModelScope.launch {
        runCatching { repo.moveTask(id, jd) }
            .onSuccess { updated ->
                _state.update { s -> s.copy(tasks = s.tasks.map { if (it.id == id) updated else it }) }
            }
    }

    fun rescheduleTask(id: String, title: String, tag: String, jd: Int, minuteOfDay: Int?, notify: Boolean) =
        viewModelScope.launch { rescheduleTaskAction(id, title, tag, jd, minuteOfDay, notify) }

    fun archiveTask(id: String, archived: Boolean) = viewModelScope.launch {
        // As with the other task actions, a failure leaves the state unchanged. On success the
        // task returned by the repository replaces the local copy.
        runCatching { repo.archiveTask(id, archived) }
            .onSuccess { updated ->
                _state.update { s -> s.copy(tasks = s.tasks.map { if (it.id == id) updated else it }) }
            }
    }

    fun toggleHabitToday(habit: HabitDto) = viewModelScope.launch { toggleHabitTodayAction(habit) }

}
