/*
 * Click callback that deletes the captured task through the view model by id.
 */
package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.TaskDto

internal class DeleteTaskClick(
    private val vm: PlannerViewModel,
    private val task: TaskDto,
) : () -> Unit {
    override fun invoke() {
        vm.deleteTask(task.id)
    }
}
