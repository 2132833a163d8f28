package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.TaskDto

/**
 * Toggles the captured task by id through the view model.
 */
private class ToggleTaskAction(
    private val vm: PlannerViewModel,
    private val task: TaskDto,
) : () -> Unit {
    override fun invoke() {
        vm.toggleTask(task.id)
    }
}
