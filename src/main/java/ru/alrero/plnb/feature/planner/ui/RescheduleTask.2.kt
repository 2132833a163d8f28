package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.TaskDto

/**
 * The title and tag are read from the task as captured here, not fetched again.
 */
private class RescheduleTask(
    private val vm: PlannerViewModel,
    private val task: TaskDto,
) : (Int, Int?, Boolean) -> Unit {
    override fun invoke(day: Int, mn: Int?, notify: Boolean) {
        vm.rescheduleTask(task.id, task.title, task.tag, day, mn, notify)
    }
}
