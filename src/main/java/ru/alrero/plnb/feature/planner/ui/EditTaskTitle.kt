/*
 * Binds one task id, so a title editor only has to pass the new text to editTaskTitle.
 */
package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.TaskDto

internal class EditTaskTitle(
    private val vm: PlannerViewModel,
    private val task: TaskDto,
) : (String) -> Unit {
    override fun invoke(title: String) {
        vm.editTaskTitle(task.id, title)
    }
}
