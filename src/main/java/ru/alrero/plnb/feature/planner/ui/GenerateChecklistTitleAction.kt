/*
 * Requests checklist generation for one task using the "title" label and passing no extra text.
 */
package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.TaskDto

private class GenerateChecklistTitleAction(
    private val vm: PlannerViewModel,
    private val task: TaskDto,
) : () -> Unit {
    override fun invoke() {
        vm.generateChecklist(task.id, "title")
    }
}
