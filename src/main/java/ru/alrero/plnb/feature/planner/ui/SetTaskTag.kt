package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.TaskDto

/**
 * Binds the task id; callers supply the tag name and its colour string.
 *
 * Applies a tag name and colour string to the task.
 */
internal class SetTaskTag(
    private val vm: PlannerViewModel,
    private val task: TaskDto,
) : (String, String) -> Unit {
    override fun invoke(name: String, color: String) {
        vm.setTaskTag(task.id, name, color)
    }
}
