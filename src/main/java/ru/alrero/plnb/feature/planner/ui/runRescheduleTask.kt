/*
 * Reschedules a task through the repository and swaps the returned task into state. It then sets
 * or cancels the task's local reminder.
 */
package ru.alrero.plnb.feature.planner.ui

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

fun PlannerViewModel.runRescheduleTask(
    notify: Boolean,
    minuteOfDay: Int?,
    id: String,
    title: String,
    tag: String,
    jd: Int,
) {
    viewModelScope.launch {
        // If the call fails, the task in state stays unchanged and no error is set.
        runCatching { repo.rescheduleTask(id, jd, minuteOfDay) }
            .onSuccess { updated ->
                _state.update { s ->
                    s.copy(tasks = s.tasks.map { t -> if (t.id == id) updated else t })
                }
            }
        // The local reminder follows the requested schedule even if the server call failed
        if (notify && minuteOfDay != null) {
            scheduler.schedule(id, title, tag, jd, minuteOfDay)
        } else {
            // The reminder is cancelled when notify is false or no minute is given.
            scheduler.cancel(id)
        }
    }
}
