/*
 * Callback object that writes the given editing flag into a shared Compose state.
 */
package ru.alrero.plnb.feature.planner.ui

import androidx.compose.runtime.MutableState

internal class AnyTaskEditingAction(
    private val anyTaskEditingByTask: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(editing: Boolean) {
        anyTaskEditingByTask.value = editing
    }
}
