package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.TaskDto

/**
 * Also passes the captured title and tag; if the task changes later, this instance still sends the
 * old values.
 */
private class RescheduleTaskAction(
    private val vm: PlannerViewModel,
    private val task: TaskDto
) : (Int, Int?, Boolean) -> Unit {
    override fun invoke(day: Int, mn: Int?, notify: Boolean) =
        vm.rescheduleTask(task.id, task.title, task.tag, day, mn, notify)
}
