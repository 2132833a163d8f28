package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.TaskDto

/**
 * Removes one checklist item by its id from the captured task.
 *
 * The string is the checklist item id to delete from this task.
 */
internal class DeleteChecklistItemAction(
    private val vm: PlannerViewModel,
    private val task: TaskDto,
) : Function1<String, Unit> {
  /**
   * The argument is the id of the checklist item; the task id picks the parent task.
   */
  override fun invoke(itemId: String) {
    vm.deleteChecklistItem(task.id, itemId)
  }
}
