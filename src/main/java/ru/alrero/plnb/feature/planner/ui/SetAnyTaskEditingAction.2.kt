package ru.alrero.plnb.feature.planner.ui

/**
 * Lets a child report whether it is editing into shared state.
 */
private class SetAnyTaskEditingAction(
    private val anyTaskEditingByTask: androidx.compose.runtime.MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        anyTaskEditingByTask.value = it
    }
}
