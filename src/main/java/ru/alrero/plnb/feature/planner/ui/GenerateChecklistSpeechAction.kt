/*
 * Forwards a speech string to checklist generation for one task, tagging the request with the
 * "speech" label.
 */
package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.TaskDto

private class GenerateChecklistSpeechAction(
    private val vm: PlannerViewModel,
    private val task: TaskDto,
) : (String) -> Unit {
    override fun invoke(speech: String) {
        vm.generateChecklist(task.id, "speech", speech)
    }
}
