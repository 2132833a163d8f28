package ru.alrero.plnb.feature.planner.ui

/**
 * Binds one task so a reschedule picker can pass only the day, optional minute and notify flag.
 */
internal class RescheduleTask(
    private val vm: PlannerViewModel,
    private val task: ru.alrero.plnb.core.network.TaskDto,
) : (kotlin.Int, kotlin.Int?, kotlin.Boolean) -> kotlin.Unit {
    override fun invoke(day: kotlin.Int, mn: kotlin.Int?, notify: kotlin.Boolean) {
        vm.rescheduleTask(task.id, task.title, task.tag, day, mn, notify)
    }
}
