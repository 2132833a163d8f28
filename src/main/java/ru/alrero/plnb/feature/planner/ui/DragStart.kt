package ru.alrero.plnb.feature.planner.ui

/**
 * Records which task is dragged and its starting absolute position; the task must be set so a
 * later drop can read it.
 */
internal class DragStart(
    private val task: ru.alrero.plnb.core.network.TaskDto,
    private val draggedTask: androidx.compose.runtime.MutableState<ru.alrero.plnb.core.network.TaskDto?>,
    private val dragAbsX: androidx.compose.runtime.MutableState<kotlin.Float>,
    private val dragAbsY: androidx.compose.runtime.MutableState<kotlin.Float>,
) : (kotlin.Float, kotlin.Float) -> kotlin.Unit {
    /**
     * x and y are absolute coordinates, not offsets.
     */
    override fun invoke(x: kotlin.Float, y: kotlin.Float) {
        draggedTask.value = task
        dragAbsX.value = x
        dragAbsY.value = y
    }
}
