package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.TaskDto

/**
 * The tag name and its color arrive together as two strings.
 */
private class SetTaskTagAction(
    private val vm: PlannerViewModel,
    private val task: TaskDto
) : (String, String) -> Unit {
    override fun invoke(name: String, color: String) = vm.setTaskTag(task.id, name, color)
}
