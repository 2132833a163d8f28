package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.TaskDto

internal class ArchiveTaskClick(
    private val vm: PlannerViewModel,
    private val task: TaskDto,
) : () -> Unit {
    override fun invoke() {
        // Archives by task id with the flag fixed to true; the captured task is used only for its
        // id.
        vm.archiveTask(task.id, true)
    }
}
