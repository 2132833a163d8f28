/*
 * A callback bound to one task that passes the whole checklist item object, not just its id, to
 * the view model's toggle.
 */
package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.ChecklistItemDto
import ru.alrero.plnb.core.network.TaskDto

private class ToggleChecklistItem(
    private val vm: PlannerViewModel,
    private val task: TaskDto,
) : (ChecklistItemDto) -> Unit {
    override fun invoke(item: ChecklistItemDto) {
        vm.toggleChecklistItem(task.id, item)
    }
}
