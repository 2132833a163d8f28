package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.TaskDto

/**
 * Starts a drag: records which task moves and its starting absolute position, which DragMoveAction
 * then offsets.
 */
private class DragStartAction(
    private val task: TaskDto,
    private val draggedTask: androidx.compose.runtime.MutableState<TaskDto?>,
    private val dragAbsX: androidx.compose.runtime.MutableState<Float>,
    private val dragAbsY: androidx.compose.runtime.MutableState<Float>,
) : (Float, Float) -> Unit {
    override fun invoke(x: Float, y: Float) {
        draggedTask.value = task; dragAbsX.value = x; dragAbsY.value = y
    }
}
