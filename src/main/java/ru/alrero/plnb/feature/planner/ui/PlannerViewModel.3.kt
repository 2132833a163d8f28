package ru.alrero.plnb.feature.planner.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.alrero.plnb.core.network.CreateHabitDefRequest
import ru.alrero.plnb.core.network.HabitDto
import ru.alrero.plnb.feature.planner.data.PlannerRepository

class PlannerViewModel(private val repo: PlannerRepository) : ViewModel() {

    private val _state = MutableStateFlow(PlannerState())

    // ── Habits ──────────────────────────────────────────────────────────────

    fun addHabit(title: String, color: String) = viewModelScope.launch {
        // Any exception from the repository, not only a network error, falls back to a local habit
        // whose id is "local_" plus the current millis.
        runCatching { repo.createHabit(title, color) }
            .onSuccess { habit -> _state.update { it.copy(habits = it.habits + habit) } }
            .onFailure {
                // fallback — добавляем локально если бэк упал
                val fake = HabitDto(
                    id = "local_${System.currentTimeMillis()}",
                    title = title, color = color
                )
                _state.update { it.copy(habits = it.habits + fake) }
            }
    }

    /** Создание привычки полным телом. */
    fun addHabitFull(req: CreateHabitDefRequest) = viewModelScope.launch {
        // Unlike addHabit, a failure here leaves the list unchanged, with no local fallback.
        runCatching { repo.createHabitFull(req) }
            .onSuccess { habit -> _state.update { it.copy(habits = it.habits + habit) } }
    }

    fun updateHabit(id: String, req: CreateHabitDefRequest) = viewModelScope.launch {
        runCatching { repo.updateHabit(id, req) }.onSuccess { updated ->
            _state.update {
                // Only entries with a matching id are replaced; if none match, the returned habit
                // is dropped.
                it.copy(habits = it.habits.map { h -> if (h.id == id) updated else h })
            }
        }
    }

    fun bindHabitTag(id: String, tag: String) = viewModelScope.launch {
        runCatching { repo.setHabitTag(id, tag) }.onSuccess { updated ->
            _state.update {
                it.copy(habits = it.habits.map { h -> if (h.id == id) updated else h })
            }
        }
    }

    fun bindRecurringTag(id: String, tag: String) = viewModelScope.launch {
        // The response value is ignored; the tag is written into the local copy instead.
        runCatching { repo.setRecurringTag(id, tag) }.onSuccess {
            _state.update {
                it.copy(recurringTasks = it.recurringTasks.map { t ->
                    if (t.id == id) t.copy(tag = tag) else t
                })
            }
        }
    }

    /**
     * Every call starts a separate coroutine; nothing here cancels or merges overlapping loads.
     */
    fun loadTagSetupSuggest(tag: String, force: Boolean = false) = viewModelScope.launch {
        loadTagSetupSuggestBlock(tag, force)
    }
}
