/*
 * Starts dragging one task by publishing it as the dragged task and seeding the shared drag
 * position.
 */
package ru.alrero.plnb.feature.planner.ui

import androidx.compose.runtime.MutableState

import ru.alrero.plnb.core.network.TaskDto

internal class DragStartAction(
    private val task: TaskDto,
    private val draggedTask: MutableState<TaskDto?>,
    private val dragAbsX: MutableState<Float>,
    private val dragAbsY: MutableState<Float>,
) : (Float, Float) -> Unit {
    override fun invoke(x: Float, y: Float) {
        // These absolute start coordinates are the base that each later move delta adds onto.
        draggedTask.value = task; dragAbsX.value = x; dragAbsY.value = y
    }
}
