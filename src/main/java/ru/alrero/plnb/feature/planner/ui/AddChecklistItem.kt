/*
 * A callback bound to one task: each call adds a checklist item with the given title.
 */
package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.TaskDto

private class AddChecklistItem(
    private val vm: PlannerViewModel,
    private val task: TaskDto,
) : (String) -> Unit {
    override fun invoke(title: String) {
        vm.addChecklistItem(task.id, title)
    }
}
