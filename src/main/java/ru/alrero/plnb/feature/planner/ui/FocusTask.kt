package ru.alrero.plnb.feature.planner.ui

import androidx.compose.runtime.MutableState
import ru.alrero.plnb.core.network.TaskDto

/**
 * Marks this task as the focused one in shared state, replacing any previous focus.
 *
 * Makes this task the one held in the shared focus state.
 */
internal class FocusTask(
    private val task: TaskDto,
    private val focusTask: MutableState<TaskDto?>,
) : () -> Unit {
    override fun invoke() {
        focusTask.value = task
    }
}
