/*
 * Binds a task so a list row can toggle its checklist through a plain no-argument callback.
 */
package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.TaskDto

private class ToggleChecklistFromListAction(
    private val vm: PlannerViewModel,
    private val task: TaskDto
) : () -> Unit {
    override fun invoke() { vm.toggleChecklist(task.id) }
}
