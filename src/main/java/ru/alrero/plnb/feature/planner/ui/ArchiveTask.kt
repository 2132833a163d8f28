package ru.alrero.plnb.feature.planner.ui

/**
 * Bound to one task; archiving sends true to the same call restore uses.
 */
internal class ArchiveTask(
    private val vm: PlannerViewModel,
    private val task: ru.alrero.plnb.core.network.TaskDto,
) : () -> kotlin.Unit {
    override fun invoke() {
        vm.archiveTask(task.id, true)
    }
}
