package ru.alrero.plnb.feature.planner.ui

/**
 * Adds each drag delta to the stored position, so it assumes DragStartAction set the starting
 * point first.
 */
private class DragMoveAction(
    private val dragAbsX: androidx.compose.runtime.MutableState<Float>,
    private val dragAbsY: androidx.compose.runtime.MutableState<Float>,
) : (Float, Float) -> Unit {
    override fun invoke(dx: Float, dy: Float) {
        dragAbsX.value += dx; dragAbsY.value += dy
    }
}
