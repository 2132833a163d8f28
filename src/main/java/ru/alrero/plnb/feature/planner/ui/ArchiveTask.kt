package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.TaskDto

/**
 * Bound to one task; archiving sends true to the same call restore uses.
 *
 * Archives the task by passing true to archiveTask.
 */
internal class ArchiveTask(
    private val vm: PlannerViewModel,
    private val task: TaskDto,
) : () -> Unit {
    override fun invoke() {
        vm.archiveTask(task.id, true)
    }
}
