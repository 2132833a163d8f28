package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.TaskDto

/**
 * Flips the checklist of the captured task by id.
 *
 * Toggles the checklist of the captured task by id.
 */
internal class ToggleChecklistAction(
    private val vm: PlannerViewModel,
    private val task: TaskDto
) : () -> Unit {
    override fun invoke() { vm.toggleChecklist(task.id) }
}
