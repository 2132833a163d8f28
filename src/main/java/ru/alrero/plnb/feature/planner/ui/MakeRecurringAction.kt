/*
 * Passes the captured task's title, not its id, to the make-recurring callback.
 */
package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.TaskDto

internal class MakeRecurringAction(
    private val onMakeRecurring: Function1<String, Unit>,
    private val task: TaskDto,
) : Function0<Unit> {
  override fun invoke() {
    onMakeRecurring(task.title)
  }
}
