/*
 * Sets the shared focus state to the captured task so composables reading that state see it.
 */
package ru.alrero.plnb.feature.planner.ui

import androidx.compose.runtime.MutableState
import ru.alrero.plnb.core.network.TaskDto

private class FocusTaskAction(
    private val task: TaskDto,
    private val focusTask: MutableState<TaskDto?>
) : () -> Unit {
    override fun invoke() {
        // Overwrites any task focused before and never sets the value to null.
        focusTask.value = task
    }
}
