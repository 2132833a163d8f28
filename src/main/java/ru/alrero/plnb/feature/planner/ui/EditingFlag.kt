/*
 * Writes each editing flag straight into one shared boolean. The last call wins, and nothing is
 * counted across tasks.
 */
package ru.alrero.plnb.feature.planner.ui

import androidx.compose.runtime.MutableState

internal class EditingFlag(
    private val anyTaskEditingByTask: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(editing: Boolean) {
        anyTaskEditingByTask.value = editing
    }
}
