package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.TaskDto

internal class SetTaskTagAction(
    private val vm: PlannerViewModel,
    private val task: TaskDto,
) : (String, String) -> Unit {
    /**
     * Name and color are forwarded unchanged; the task is fixed at construction, so each task
     * needs its own instance.
     */
    override fun invoke(name: String, color: String) {
        vm.setTaskTag(task.id, name, color)
    }
}
