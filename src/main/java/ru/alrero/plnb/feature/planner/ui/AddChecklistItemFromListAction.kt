/*
 * Binds a task so a list row can add a checklist item by supplying only the typed title.
 */
package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.TaskDto

private class AddChecklistItemFromListAction(
    private val vm: PlannerViewModel,
    private val task: TaskDto
) : (String) -> Unit {
    override fun invoke(title: String) { vm.addChecklistItem(task.id, title) }
}
