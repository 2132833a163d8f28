package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.TaskDto

/**
 * Renames the captured task; only its id reaches the view model.
 *
 * Fixes the task so callers only supply the new title text.
 *
 * Receives the new title text; the task id comes from the captured task.
 */
internal class EditTaskTitleAction(
    private val vm: PlannerViewModel,
    private val task: TaskDto
) : (String) -> Unit {
    override fun invoke(title: String) { vm.editTaskTitle(task.id, title) }
}
