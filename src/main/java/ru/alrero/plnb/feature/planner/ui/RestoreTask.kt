package ru.alrero.plnb.feature.planner.ui

/**
 * Undoes ArchiveTask by sending false to the same view-model call.
 */
internal class RestoreTask(
    private val vm: PlannerViewModel,
    private val task: ru.alrero.plnb.core.network.TaskDto,
) : () -> kotlin.Unit {
    override fun invoke() {
        vm.archiveTask(task.id, false)
    }
}
