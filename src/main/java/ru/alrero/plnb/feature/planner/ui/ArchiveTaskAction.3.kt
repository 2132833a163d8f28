package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.TaskDto

/**
 * Always archives; this action never passes false to unarchive.
 */
private class ArchiveTaskAction(
    private val vm: PlannerViewModel,
    private val task: TaskDto,
) : () -> Unit {
    override fun invoke() {
        vm.archiveTask(task.id, true)
    }
}
