package ru.alrero.plnb.feature.diary.ui

internal object DismissProgressScale : (Float) -> Float {
    /**
     * Maps swipe progress to at most 0.35 at full progress, e.g. 0.5 gives 0.175.
     */
    override fun invoke(p: Float): Float = 0.35f * p
}
