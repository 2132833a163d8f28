package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.TaskDto

/**
 * Archives the task by passing true to archiveTask.
 */
private class ArchiveTask(
    private val vm: PlannerViewModel,
    private val task: TaskDto,
) : () -> Unit {
    override fun invoke() {
        vm.archiveTask(task.id, true)
    }
}
