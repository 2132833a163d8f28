package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.TaskDto

/**
 * Hands only the title to the callback, never the task or its id.
 */
private class MakeRecurringAction(
    private val onMakeRecurring: (String) -> Unit,
    private val task: TaskDto
) : () -> Unit {
    override fun invoke() = onMakeRecurring(task.title)
}
