package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.TaskDto

/**
 * Binds one task so a reschedule picker can pass only the day, optional minute and notify flag.
 *
 * The title and tag are read from the task as captured here, not fetched again.
 */
internal class RescheduleTask(
    private val vm: PlannerViewModel,
    private val task: TaskDto,
) : (Int, Int?, Boolean) -> Unit {
    override fun invoke(day: Int, minuteOfDay: Int?, notify: Boolean) {
        vm.rescheduleTask(task.id, task.title, task.tag, day, minuteOfDay, notify)
    }
}
