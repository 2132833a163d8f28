/*
 * Starts a drag by storing the bound task as the dragged one. It also overwrites the shared
 * absolute x and y with the given point, and later drag deltas are added to that point.
 */
package ru.alrero.plnb.feature.planner.ui

import androidx.compose.runtime.MutableState
import ru.alrero.plnb.core.network.TaskDto

internal class DragStart(
    private val task: TaskDto,
    private val draggedTask: MutableState<TaskDto?>,
    private val dragAbsX: MutableState<Float>,
    private val dragAbsY: MutableState<Float>,
) : (Float, Float) -> Unit {
    override fun invoke(x: Float, y: Float) {
        draggedTask.value = task
        dragAbsX.value = x
        dragAbsY.value = y
    }
}
