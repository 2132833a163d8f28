package ru.alrero.plnb.feature.planner.ui

import androidx.compose.runtime.MutableState
import ru.alrero.plnb.core.network.TaskDto

/**
 * Makes this task the one held in the shared focus state.
 */
private class FocusTask(
    private val task: TaskDto,
    private val focusTask: MutableState<TaskDto?>,
) : () -> Unit {
    override fun invoke() {
        setFocusTask(focusTask, task)
    }
}
