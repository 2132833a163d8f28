package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.TaskDto

/**
 * Sends false, the same call as archiving with the flag inverted.
 */
private class UnarchiveTaskAction(
    private val vm: PlannerViewModel,
    private val task: TaskDto
) : () -> Unit {
    override fun invoke() = vm.archiveTask(task.id, false)
}
