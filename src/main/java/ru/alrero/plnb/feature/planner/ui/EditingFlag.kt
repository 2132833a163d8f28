package ru.alrero.plnb.feature.planner.ui

/**
 * Lets a task row report whether it is in edit mode to shared screen state.
 */
internal class EditingFlag(
    private val anyTaskEditingByTask: androidx.compose.runtime.MutableState<kotlin.Boolean>,
) : (kotlin.Boolean) -> kotlin.Unit {
    override fun invoke(editing: kotlin.Boolean) {
        anyTaskEditingByTask.value = editing
    }
}
