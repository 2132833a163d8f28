package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.TaskDto

/**
 * Removes one checklist item by its id from the captured task.
 */
private class DeleteChecklistItemAction(
    private val vm: PlannerViewModel,
    private val task: TaskDto
) : (String) -> Unit {
    override fun invoke(iid: String) = vm.deleteChecklistItem(task.id, iid)
}
