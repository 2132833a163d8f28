package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.TaskDto

/**
 * Adds an item with the given text to this task's checklist.
 */
private class AddChecklistItemAction(
    private val vm: PlannerViewModel,
    private val task: TaskDto,
) : (String) -> Unit {
    override fun invoke(it: String) {
        vm.addChecklistItem(task.id, it)
    }
}
