package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.TaskDto

/**
 * Hands only the task's title onward, not its id, to the recurring-task callback.
 *
 * Hands only the task title to the outer callback, not the task itself.
 */
internal class MakeRecurring(
    private val onMakeRecurring: (String) -> Unit,
    private val task: TaskDto,
) : () -> Unit {
    override fun invoke() {
        onMakeRecurring(task.title)
    }
}
