package ru.alrero.plnb.feature.planner.ui

/**
 * Bound to one task so a delete action needs no arguments.
 */
internal class DeleteTask(
    private val vm: PlannerViewModel,
    private val task: ru.alrero.plnb.core.network.TaskDto,
) : () -> kotlin.Unit {
    override fun invoke() {
        vm.deleteTask(task.id)
    }
}
