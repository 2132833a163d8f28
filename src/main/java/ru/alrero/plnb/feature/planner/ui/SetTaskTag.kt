package ru.alrero.plnb.feature.planner.ui

/**
 * Binds the task id; callers supply the tag name and its colour string.
 */
internal class SetTaskTag(
    private val vm: PlannerViewModel,
    private val task: ru.alrero.plnb.core.network.TaskDto,
) : (kotlin.String, kotlin.String) -> kotlin.Unit {
    override fun invoke(name: kotlin.String, color: kotlin.String) {
        vm.setTaskTag(task.id, name, color)
    }
}
