package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.TaskDto

internal class EditTaskTitleAction(
    private val vm: PlannerViewModel,
    private val task: TaskDto,
) : (String) -> Unit {
    /**
     * Receives the new title text; the task id comes from the captured task.
     */
    override fun invoke(it: String) {
        vm.editTaskTitle(task.id, it)
    }
}
