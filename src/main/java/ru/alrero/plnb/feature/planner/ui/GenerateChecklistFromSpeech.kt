/*
 * A callback bound to one task that asks the view model to generate its checklist from spoken
 * text, passing the source "speech".
 */
package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.TaskDto

private class GenerateChecklistFromSpeech(
    private val vm: PlannerViewModel,
    private val task: TaskDto,
) : (String) -> Unit {
    override fun invoke(speech: String) {
        vm.generateChecklist(task.id, "speech", speech)
    }
}
