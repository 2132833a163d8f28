package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.TaskDto

private class EditTaskTitle(
    private val vm: PlannerViewModel,
    private val task: TaskDto,
) : (String) -> Unit {
    override fun invoke(it: String) {
        vm.editTaskTitle(task.id, it)
    }
}
