package ru.alrero.plnb.feature.planner.ui

/**
 * Hands only the task's title onward, not its id, to the recurring-task callback.
 */
internal class MakeRecurring(
    private val onMakeRecurring: (kotlin.String) -> kotlin.Unit,
    private val task: ru.alrero.plnb.core.network.TaskDto,
) : () -> kotlin.Unit {
    override fun invoke() {
        onMakeRecurring(task.title)
    }
}
