package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.ChecklistItemDto
import ru.alrero.plnb.core.network.TaskDto

/**
 * Passes the whole item, not just its id, along with the task id.
 *
 * The item comes from the caller; the owning task id is fixed at construction.
 */
internal class ToggleChecklistItemAction(
    private val vm: PlannerViewModel,
    private val task: TaskDto
) : (ChecklistItemDto) -> Unit {
    override fun invoke(item: ChecklistItemDto) { vm.toggleChecklistItem(task.id, item) }
}
