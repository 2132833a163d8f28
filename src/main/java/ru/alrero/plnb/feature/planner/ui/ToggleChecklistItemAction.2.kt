package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.ChecklistItemDto
import ru.alrero.plnb.core.network.TaskDto

/**
 * The item comes from the caller; the owning task id is fixed at construction.
 */
private class ToggleChecklistItemAction(
    private val vm: PlannerViewModel,
    private val task: TaskDto,
) : (ChecklistItemDto) -> Unit {
    override fun invoke(it: ChecklistItemDto) {
        vm.toggleChecklistItem(task.id, it)
    }
}
