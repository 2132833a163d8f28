package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.TaskDto

/**
 * Arguments are the checklist item id first, then its new text.
 */
private class EditChecklistItemAction(
    private val vm: PlannerViewModel,
    private val task: TaskDto,
) : (String, String) -> Unit {
    override fun invoke(id: String, t: String) {
        vm.editChecklistItem(task.id, id, t)
    }
}
