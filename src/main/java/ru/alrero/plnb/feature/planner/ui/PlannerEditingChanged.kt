/*
 * Copies the editing flag reported by a task into shared state, so the last report wins.
 */
package ru.alrero.plnb.feature.planner.ui

import androidx.compose.runtime.MutableState

internal class PlannerEditingChanged(
    private val anyTaskEditingByTaskState: MutableState<Boolean>,
) : Function1<Boolean, Unit> {
  override fun invoke(editing: Boolean) {
    anyTaskEditingByTaskState.value = editing
  }
}
