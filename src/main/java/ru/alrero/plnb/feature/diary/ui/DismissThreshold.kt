package ru.alrero.plnb.feature.diary.ui

internal object DismissThreshold : (Float) -> Float {
    /**
     * Maps the row's total swipe distance to the distance that dismisses it: 0.35 of it, e.g. 200 px gives 70 px.
     */
    override fun invoke(totalDistance: Float): Float = 0.35f * totalDistance
}
