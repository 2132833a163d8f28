package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.TaskDto

/**
 * The string is the checklist item id to delete from this task.
 */
private class DeleteChecklistItemAction(
    private val vm: PlannerViewModel,
    private val task: TaskDto,
) : (String) -> Unit {
    override fun invoke(it: String) {
        vm.deleteChecklistItem(task.id, it)
    }
}
