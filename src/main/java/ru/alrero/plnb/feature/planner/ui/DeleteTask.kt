package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.TaskDto

/**
 * Bound to one task so a delete action needs no arguments.
 *
 * Deletes the bound task by its id.
 */
internal class DeleteTask(
    private val vm: PlannerViewModel,
    private val task: TaskDto,
) : () -> Unit {
    override fun invoke() {
        vm.deleteTask(task.id)
    }
}
