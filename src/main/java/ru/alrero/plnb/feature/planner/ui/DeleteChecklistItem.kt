/*
 * A callback bound to one task that deletes the checklist item whose id it receives.
 */
package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.TaskDto

private class DeleteChecklistItem(
    private val vm: PlannerViewModel,
    private val task: TaskDto,
) : (String) -> Unit {
    override fun invoke(itemId: String) {
        vm.deleteChecklistItem(task.id, itemId)
    }
}
