package ru.alrero.plnb.feature.planner.ui

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.alrero.plnb.core.network.DetectTagsItem
import ru.alrero.plnb.core.notifications.NotificationScheduler
import ru.alrero.plnb.feature.auth.data.AuthRepository
import ru.alrero.plnb.feature.planner.data.PlannerRepository

@HiltViewModel
class PlannerViewModel @Inject constructor(
    private val repo: PlannerRepository,
    private val authRepo: AuthRepository,
    private val scheduler: NotificationScheduler,
) : ViewModel() {

    /**
     * Habits start as STUB_HABITS and are replaced only by a successful load; if loading fails
     * they stay as they are.
     */
    private val _state = MutableStateFlow(PlannerState(habits = STUB_HABITS))
    val state: StateFlow<PlannerState> = _state.asStateFlow()

    init {
        load()
        loadTelegramStatus()
    }

    fun load(): Job =
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true) }
            try {
                val tasks = repo.getTasks()
                val habits = repo.listHabits(TODAY_JD)
                val habitStates = repo.getHabitStates()
                val lists = repo.getLists()
                val tags = repo.getUserTags()
                val backlogLists = repo.getBacklogLists()
                // A failure in recurring tasks alone does not fail the load; the list falls back
                // to empty.
                val recurring = runCatching { repo.listRecurringTasks() }.getOrDefault(emptyList())
                // Keys that are not numbers all become 0, so several of them collapse into one
                // entry and the last one wins.
                val hStates = habitStates.entries.associate { (k, v) -> (k.toIntOrNull() ?: 0) to v }
                _state.update {
                    it.copy(
                        tasks = tasks,
                        habits = habits,
                        habitStates = hStates,
                        lists = lists,
                        backlogLists = backlogLists,
                        userTags = tags,
                        recurringTasks = recurring,
                        isLoading = false,
                    )
                }
                // Runs after the state update, so if it throws, the new data stays and only
                // errorMessage is set.
                syncReminders(tasks)
            } catch (e: Throwable) {
                _state.update { it.copy(isLoading = false, errorMessage = e.message) }
            }
            // Runs even after a failed load, using whatever tasks the state already holds. It is a
            // separate job, so the Job returned by load does not wait for it.
            detectTagsForAllTasks()
        }

    /** Определяет теги для всех задач и добавляет их в кэш состояния */
    private fun detectTagsForAllTasks(): Job =
        viewModelScope.launch {
            val tasks = _state.value.tasks
            if (tasks.isEmpty()) return@launch
            try {
                val items = tasks.map { DetectTagsItem(it.id, it.title) }
                val results = repo.detectTagsBatch(items)
                val newCache = results
                    .filter { !it.tags.isNullOrEmpty() }
                    .associate { it.id to (it.tags ?: emptyList()) }
                // New results overwrite cached ids, but cached tags for tasks that now have none
                // are kept.
                _state.update { it.copy(taskTagsCache = it.taskTagsCache + newCache) }
            } catch (e: Exception) {
                Log.e("PlannerVM", "detectTagsForAllTasks failed: ${e.message}")
            }
        }

}
