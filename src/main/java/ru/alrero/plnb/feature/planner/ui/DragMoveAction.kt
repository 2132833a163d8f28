/*
 * Moves the shared absolute drag position by each pointer delta, so it follows the pointer from
 * where the drag began.
 */
package ru.alrero.plnb.feature.planner.ui

import androidx.compose.runtime.MutableState

internal class DragMoveAction(
    private val dragAbsX: MutableState<Float>,
    private val dragAbsY: MutableState<Float>,
) : (Float, Float) -> Unit {
    override fun invoke(dx: Float, dy: Float) {
        dragAbsX.value += dx; dragAbsY.value += dy
    }
}
