/*
 * Builds the inline new-task row for tomorrow or today. On submit, the text is added as a task on
 * the given day number. Both submit and cancel then clear the inline section state, which closes
 * the row.
 */
package ru.alrero.plnb.feature.planner.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun InlineNewTomorrow(
    vm: PlannerViewModel,
    tomorrowJd: Int,
    inlineNewSection: MutableState<String?>,
) {
        // New tasks go to the inbox section, scheduled for tomorrow
        val onSubmit: (String) -> Unit = { text ->
            vm.addTask(text, "Входящие", "#7B838F", tomorrowJd)
            inlineNewSection.value = null
        }
        val onCancel: () -> Unit = { inlineNewSection.value = null }
        InlineNewTaskRow(onSubmit, onCancel)
}

@Composable
internal fun InlineNewToday(
    vm: PlannerViewModel,
    todayJd: Int,
    inlineNewSection: MutableState<String?>,
) {
        // Keyed on vm and todayJd, so a change in the day number builds a fresh lambda instead of
        // reusing one that holds the old day.
        val onAdd = remember(vm, todayJd) {
            { text: String ->
                vm.addTask(text, "\u0412\u0445\u043e\u0434\u044f\u0449\u0438\u0435", "#7B838F", todayJd)
                inlineNewSection.value = null
            }
        }
        val onCancel = remember {
            { inlineNewSection.value = null }
        }
        InlineNewTaskRow(onAdd, onCancel)
}
