package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.TaskDto

/**
 * Fixes the task so callers only supply the new title text.
 */
private class EditTaskTitleAction(
    private val vm: PlannerViewModel,
    private val task: TaskDto,
) : (String) -> Unit {
    override fun invoke(it: String) {
        vm.editTaskTitle(task.id, it)
    }
}
