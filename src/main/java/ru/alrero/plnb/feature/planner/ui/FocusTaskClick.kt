/*
 * Click callback that writes its captured task into the shared nullable state, replacing any
 * earlier value.
 */
package ru.alrero.plnb.feature.planner.ui

import androidx.compose.runtime.MutableState

import ru.alrero.plnb.core.network.TaskDto

internal class FocusTaskClick(
    private val task: TaskDto,
    private val focusTask: MutableState<TaskDto?>,
) : () -> Unit {
    override fun invoke() {
        focusTask.value = task
    }
}
