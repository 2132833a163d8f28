package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.TaskDto

/**
 * Toggles the captured task by id; no other field is read.
 *
 * Toggles the captured task by id through the view model.
 */
internal class ToggleTaskAction(
    private val vm: PlannerViewModel,
    private val task: TaskDto,
) : Function0<Unit> {
  /**
   * Flips the task's state by id; the view model decides the new value.
   */
  override fun invoke() {
    vm.toggleTask(task.id)
  }
}
