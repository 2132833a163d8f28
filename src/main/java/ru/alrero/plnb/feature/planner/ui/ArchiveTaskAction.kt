package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.TaskDto

/**
 * Sends archive=true for the captured task's id.
 *
 * Always archives; this action never passes false to unarchive.
 */
internal class ArchiveTaskAction(
    private val vm: PlannerViewModel,
    private val task: TaskDto,
) : Function0<Unit> {
  override fun invoke() {
    // true archives the task; UnarchiveTaskAction passes false to the same call.
    vm.archiveTask(task.id, true)
  }
}
