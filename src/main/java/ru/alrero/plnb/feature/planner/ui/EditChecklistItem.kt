/*
 * A callback bound to one task: given an item id and new text, it edits that checklist item.
 */
package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.TaskDto

private class EditChecklistItem(
    private val vm: PlannerViewModel,
    private val task: TaskDto,
) : (String, String) -> Unit {
    override fun invoke(id: String, text: String) {
        vm.editChecklistItem(task.id, id, text)
    }
}
