/*
 * A no-argument callback that calls archiveTask with false for one fixed task.
 */
package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.TaskDto

private class UnarchiveTask(
    private val vm: PlannerViewModel,
    private val task: TaskDto,
) : () -> Unit {
    override fun invoke() {
        vm.archiveTask(task.id, false)
    }
}
