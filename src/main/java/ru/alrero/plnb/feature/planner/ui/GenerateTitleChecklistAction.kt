/*
 * Requests checklist generation for the captured task with the fixed mode string "title" and no
 * text.
 */
package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.TaskDto

internal class GenerateTitleChecklistAction(
    private val vm: PlannerViewModel,
    private val task: TaskDto
) : () -> Unit {
    override fun invoke() { vm.generateChecklist(task.id, "title") }
}
