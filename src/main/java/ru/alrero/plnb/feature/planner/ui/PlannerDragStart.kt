/*
 * Begins a drag by marking the captured task as the dragged one and setting the absolute position.
 * PlannerDragMove later adds deltas to that position.
 */
package ru.alrero.plnb.feature.planner.ui

import androidx.compose.runtime.MutableState

import ru.alrero.plnb.core.network.TaskDto

internal class PlannerDragStart(
    private val task: TaskDto,
    private val draggedTaskState: MutableState<TaskDto?>,
    private val dragAbsXState: MutableState<Float>,
    private val dragAbsYState: MutableState<Float>,
) : Function2<Float, Float, Unit> {
  override fun invoke(x: Float, y: Float) {
    draggedTaskState.value = task
    // This sets the absolute origin, and every later move adds to it.
    dragAbsXState.value = x
    dragAbsYState.value = y
  }
}
