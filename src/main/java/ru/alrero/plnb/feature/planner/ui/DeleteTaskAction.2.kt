package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.TaskDto

/**
 * Deletes the captured task, identified only by its id.
 */
private class DeleteTaskAction(
    private val vm: PlannerViewModel,
    private val task: TaskDto
) : () -> Unit {
    override fun invoke() = vm.deleteTask(task.id)
}
