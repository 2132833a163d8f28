package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.TaskDto

/**
 * Binds one task so a reschedule picker can pass only the day, optional minute and notify flag.
 *
 * The title and tag are read from the task as captured here, not fetched again.
 */
internal class RescheduleTask(
    private val vm: PlannerViewModel,
    private val task: ru.alrero.plnb.core.network.TaskDto,
) : (kotlin.Int, kotlin.Int?, kotlin.Boolean) -> kotlin.Unit {
    override fun invoke(day: kotlin.Int, minuteOfDay: kotlin.Int?, notify: kotlin.Boolean) {
        vm.rescheduleTask(task.id, task.title, task.tag, day, minuteOfDay, notify)
    }
}
