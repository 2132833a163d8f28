/*
 * Asks the view model to build a checklist for the captured task from speech text.
 */
package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.TaskDto

internal class GenerateChecklistAction(
    private val vm: PlannerViewModel,
    private val task: TaskDto,
) : Function1<String, Unit> {
  override fun invoke(speech: String) {
    // The literal "speech" is passed as the second argument, and the spoken text follows
    // unchanged.
    vm.generateChecklist(task.id, "speech", speech)
  }
}
