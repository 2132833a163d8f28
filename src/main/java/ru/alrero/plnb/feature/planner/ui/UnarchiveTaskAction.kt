/*
 * Calls archiveTask with false for the captured task's id, reversing ArchiveTaskAction.
 */
package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.TaskDto

internal class UnarchiveTaskAction(
    private val vm: PlannerViewModel,
    private val task: TaskDto,
) : Function0<Unit> {
  override fun invoke() {
    vm.archiveTask(task.id, false)
  }
}
