package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.TaskDto

/**
 * The first argument is the item id and the second its new text.
 *
 * Arguments are the checklist item id first, then its new text.
 */
internal class EditChecklistItemAction(
    private val vm: PlannerViewModel,
    private val task: TaskDto,
) : Function2<String, String, Unit> {
  /**
   * id is the checklist item and text its new text; the task id picks the parent.
   */
  override fun invoke(id: String, text: String) {
    vm.editChecklistItem(task.id, id, text)
  }
}
