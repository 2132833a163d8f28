package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.TaskDto

/**
 * The first argument is the item id and the second its new text.
 */
private class EditChecklistItemAction(
    private val vm: PlannerViewModel,
    private val task: TaskDto
) : (String, String) -> Unit {
    override fun invoke(iid: String, t: String) = vm.editChecklistItem(task.id, iid, t)
}
