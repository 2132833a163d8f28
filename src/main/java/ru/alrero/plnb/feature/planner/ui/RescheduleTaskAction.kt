package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.TaskDto

internal class RescheduleTaskAction(
    private val vm: PlannerViewModel,
    private val task: TaskDto,
) : Function3<Int, Int?, Boolean, Unit> {
  /**
   * Title and tag come from the captured task, so they are the values from when this action was
   * created.
   */
  override fun invoke(day: Int, mn: Int?, notify: Boolean) {
    vm.rescheduleTask(task.id, task.title, task.tag, day, mn, notify)
  }
}
