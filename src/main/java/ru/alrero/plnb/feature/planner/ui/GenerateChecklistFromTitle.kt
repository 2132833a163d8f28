/*
 * A no-argument callback that asks the view model to generate one task's checklist with the source
 * "title".
 */
package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.TaskDto

private class GenerateChecklistFromTitle(
    private val vm: PlannerViewModel,
    private val task: TaskDto,
) : () -> Unit {
    override fun invoke() {
        vm.generateChecklist(task.id, "title")
    }
}
