/*
 * Sends the caller's text with the fixed mode string "speech" to checklist generation for the
 * captured task.
 */
package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.TaskDto

private class GenerateSpeechChecklistAction(
    private val vm: PlannerViewModel,
    private val task: TaskDto
) : (String) -> Unit {
    override fun invoke(speech: String) { vm.generateChecklist(task.id, "speech", speech) }
}
