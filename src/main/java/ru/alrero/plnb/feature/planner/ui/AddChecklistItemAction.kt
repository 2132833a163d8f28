package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.TaskDto

/**
 * Adds an item titled as typed to the captured task's checklist.
 *
 * Adds an item with the given text to this task's checklist.
 */
internal class AddChecklistItemAction(
    private val vm: PlannerViewModel,
    private val task: TaskDto
) : (String) -> Unit {
    override fun invoke(title: String) { vm.addChecklistItem(task.id, title) }
}
