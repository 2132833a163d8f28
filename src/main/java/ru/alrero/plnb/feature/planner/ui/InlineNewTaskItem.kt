/*
 * Shows the inline row for adding a new task from typed text. Saving tries to read a day from the
 * text, then clears the inline-section state, and dismissing only clears it.
 */
package ru.alrero.plnb.feature.planner.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun InlineNewInbox(
    todayJd: Int,
    vm: PlannerViewModel,
    inlineNewSection: MutableState<String?>,
) {
      // Keyed on todayJd so that the day parser always gets the current day.
      val onSave = remember(todayJd, vm) {
        { text: String ->
            // A day recognised in the text places the task on that day under the inbox tag
            val day = Nlp.parseDay(text, todayJd)
            if (day != null) {
                vm.addTask(text, "Входящие", "#7B838F", day)
            } else {
                // With no day found, the raw text goes to the view model unparsed.
                vm.addTaskFromText(text)
            }
            // Runs after either add, closing the inline row.
            inlineNewSection.value = null
        }
      }
      val onDismiss = remember {
        {
            inlineNewSection.value = null
        }
      }
      InlineNewTaskRow(
        onSave = onSave,
        onDismiss = onDismiss,
      )
}
