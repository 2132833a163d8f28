package ru.alrero.plnb.feature.planner.ui

/**
 * Accumulates per-event deltas, so the position stays absolute, e.g. 100 plus 5 gives 105.
 */
internal class DragMove(
    private val dragAbsX: androidx.compose.runtime.MutableState<kotlin.Float>,
    private val dragAbsY: androidx.compose.runtime.MutableState<kotlin.Float>,
) : (kotlin.Float, kotlin.Float) -> kotlin.Unit {
    override fun invoke(dx: kotlin.Float, dy: kotlin.Float) {
        dragAbsX.value = dragAbsX.value + dx
        dragAbsY.value = dragAbsY.value + dy
    }
}
