package ru.alrero.plnb.feature.planner.ui

/**
 * Marks this task as the focused one in shared state, replacing any previous focus.
 */
internal class FocusTask(
    private val task: ru.alrero.plnb.core.network.TaskDto,
    private val focusTask: androidx.compose.runtime.MutableState<ru.alrero.plnb.core.network.TaskDto?>,
) : () -> kotlin.Unit {
    override fun invoke() {
        setFocusTask(focusTask, task)
    }
}
