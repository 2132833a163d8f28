package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.TaskDto

/**
 * Sends archive=true for the captured task's id.
 */
private class ArchiveTaskAction(
    private val vm: PlannerViewModel,
    private val task: TaskDto
) : () -> Unit {
    override fun invoke() = vm.archiveTask(task.id, true)
}
