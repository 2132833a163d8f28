/*
 * Takes no arguments and calls checklist generation with the captured task's id and the mode
 * string "title".
 */
package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.TaskDto

private class GenerateTitleChecklistFromListAction(
    private val vm: PlannerViewModel,
    private val task: TaskDto
) : () -> Unit {
    override fun invoke() { vm.generateChecklist(task.id, "title") }
}
