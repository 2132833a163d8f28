/*
 * Binds a task so a list row can toggle one of its checklist items by passing only that item.
 */
package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.ChecklistItemDto
import ru.alrero.plnb.core.network.TaskDto

private class ToggleChecklistItemFromListAction(
    private val vm: PlannerViewModel,
    private val task: TaskDto
) : (ChecklistItemDto) -> Unit {
    /**
     * The whole item goes to the view model, not just its id.
     */
    override fun invoke(item: ChecklistItemDto) { vm.toggleChecklistItem(task.id, item) }
}
