package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.TaskDto

/**
 * The tag name and its color arrive together as two strings.
 *
 * Name and color are forwarded unchanged; the task is fixed at construction, so each task
 * needs its own instance.
 */
internal class SetTaskTagAction(
    private val vm: PlannerViewModel,
    private val task: TaskDto,
) : Function2<String, String, Unit> {
  /**
   * Name and colour are passed together, so a tag is always set with its colour.
   */
  override fun invoke(name: String, color: String) {
    vm.setTaskTag(task.id, name, color)
  }
}
