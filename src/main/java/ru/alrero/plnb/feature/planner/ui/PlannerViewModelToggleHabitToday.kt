/*
 * Advances one habit's daily counter in the view model state first, then saves the new count and
 * done flag for TODAY_JD in the background.
 */
package ru.alrero.plnb.feature.planner.ui

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.alrero.plnb.core.network.HabitDto

internal fun PlannerViewModel.toggleHabitTodayAction(habit: HabitDto) {
    viewModelScope.launch {
        // Clamping to at least 1 keeps the modulus at least 2; for example, target 3 and doneCount
        // 3 give (3+1)%4 = 0, so done becomes false.
        val target = habit.targetCount.coerceAtLeast(1)
        // Счётчик идёт по кругу: 0..target, затем снова 0.
        val newCnt = (habit.doneCount + 1) % (target + 1)
        val done = newCnt >= target

        _state.update { s ->
            s.copy(
                habits = s.habits.map {
                    if (it.id == habit.id) it.copy(doneToday = done, doneCount = newCnt) else it
                }
            )
        }
        // Ошибки сохранения игнорируются — локальное состояние уже обновлено.
        runCatching { repo.setHabitState(TODAY_JD, habit.id, done, newCnt) }
    }
}
