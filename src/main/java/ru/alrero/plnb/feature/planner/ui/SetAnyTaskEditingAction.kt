/*
 * Writes the given flag into shared state, so one callback can report editing both starting and
 * stopping.
 */
package ru.alrero.plnb.feature.planner.ui

import androidx.compose.runtime.MutableState

internal class SetAnyTaskEditingAction(
    private val anyTaskEditingByTask: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(editing: Boolean) {
        anyTaskEditingByTask.value = editing
    }
}
