/*
 * Adds each drag delta to the shared absolute x and y, so the stored point keeps accumulating
 * movement. For example, x at 10 followed by deltas 3 and 4 ends at 17.
 */
package ru.alrero.plnb.feature.planner.ui

import androidx.compose.runtime.MutableState

internal class DragMove(
    private val dragAbsX: MutableState<Float>,
    private val dragAbsY: MutableState<Float>,
) : (Float, Float) -> Unit {
    override fun invoke(dx: Float, dy: Float) {
        dragAbsX.value = dragAbsX.value + dx
        dragAbsY.value = dragAbsY.value + dy
    }
}
