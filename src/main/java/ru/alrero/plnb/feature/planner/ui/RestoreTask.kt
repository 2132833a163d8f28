/*
 * Restores one task by passing false to the same archiveTask call that archiving uses.
 */
package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.TaskDto

internal class RestoreTask(
    private val vm: PlannerViewModel,
    private val task: TaskDto,
) : () -> Unit {
    override fun invoke() {
        vm.archiveTask(task.id, false)
    }
}
