/*
 * Deletes the captured task by its id through the view model when invoked.
 */
package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.TaskDto

internal class DeleteTaskAction(
    private val vm: PlannerViewModel,
    private val task: TaskDto,
) : Function0<Unit> {
  override fun invoke() {
    vm.deleteTask(task.id)
  }
}
