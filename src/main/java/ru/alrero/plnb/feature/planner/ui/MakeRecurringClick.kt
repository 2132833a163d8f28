/*
 * Click callback that forwards only the captured task's title to the onMakeRecurring function.
 */
package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.TaskDto

internal class MakeRecurringClick(
    private val onMakeRecurring: (String) -> Unit,
    private val task: TaskDto,
) : () -> Unit {
    override fun invoke() {
        onMakeRecurring(task.title)
    }
}
