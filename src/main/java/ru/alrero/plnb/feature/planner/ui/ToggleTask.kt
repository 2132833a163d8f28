/*
 * A no-argument callback that toggles one fixed task through the view model.
 */
package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.TaskDto

private class ToggleTask(
    private val vm: PlannerViewModel,
    private val task: TaskDto,
) : () -> Unit {
    override fun invoke() {
        vm.toggleTask(task.id)
    }
}
