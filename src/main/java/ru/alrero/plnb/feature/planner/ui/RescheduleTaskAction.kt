package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.TaskDto

/**
 * Also passes the captured title and tag; if the task changes later, this instance still sends the
 * old values.
 *
 * Title and tag come from the captured task; minuteOfDay is nullable and passed through unchanged.
 */
internal class RescheduleTaskAction(
    private val vm: PlannerViewModel,
    private val task: TaskDto,
) : Function3<Int, Int?, Boolean, Unit> {
  /**
   * Title and tag come from the captured task, so they are the values from when this action was
   * created.
   */
  override fun invoke(day: Int, minuteOfDay: Int?, notify: Boolean) {
    vm.rescheduleTask(task.id, task.title, task.tag, day, minuteOfDay, notify)
  }
}
