/*
 * Moves the shared absolute drag position by each reported delta, so PlannerDragStart must set it
 * first.
 */
package ru.alrero.plnb.feature.planner.ui

import androidx.compose.runtime.MutableState

internal class PlannerDragMove(
    private val dragAbsXState: MutableState<Float>,
    private val dragAbsYState: MutableState<Float>,
) : Function2<Float, Float, Unit> {
  override fun invoke(dx: Float, dy: Float) {
    // For example, a start at (100, 200) followed by a delta of (5, -3) gives (105, 197).
    dragAbsXState.value = dragAbsXState.value + dx
    dragAbsYState.value = dragAbsYState.value + dy
  }
}
