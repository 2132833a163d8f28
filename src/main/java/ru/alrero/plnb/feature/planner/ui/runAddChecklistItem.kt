/*
 * Adds a trimmed checklist item to a task through the repository, then appends the returned item
 * to that task's cached checklist in state and updates the task's count. A failure only sets an
 * error.
 */
package ru.alrero.plnb.feature.planner.ui

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

fun PlannerViewModel.runAddChecklistItem(
    taskId: String,
    text: String,
) {
    val t = text.trim()
    // Input that is only whitespace is dropped before any coroutine or repository call starts.
    if (t.isBlank()) return
    viewModelScope.launch {
        runCatching { repo.addChecklistItem(taskId, t) }
            .onSuccess { item ->
                val cur = _state.value.checklists[taskId] ?: emptyList()
                val nl = cur + item
                _state.update { s ->
                    s.copy(
                        checklists = s.checklists + (taskId to nl),
                        // Keep the task's checklist counter in sync with the new list size
                        tasks =
                            s.tasks.map { task ->
                                if (task.id == taskId) {
                                    task.copy(checklistCount = nl.size)
                                } else {
                                    task
                                }
                            },
                    )
                }
            }
            .onFailure { _state.update { st -> st.copy(error = PlannerError.CHECKLIST_ADD_FAILED) } }
    }
}
