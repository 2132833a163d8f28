package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.TaskDto

/**
 * Title and tag come from the captured task; mn is nullable and passed through unchanged.
 */
private class RescheduleTaskAction(
    private val vm: PlannerViewModel,
    private val task: TaskDto,
) : (Int, Int?, Boolean) -> Unit {
    override fun invoke(day: Int, mn: Int?, notify: Boolean) {
        vm.rescheduleTask(task.id, task.title, task.tag, day, mn, notify)
    }
}
