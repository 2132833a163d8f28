package ru.alrero.plnb.feature.planner.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class InlineNewSectionItem(
    private val vm: PlannerViewModel,
    private val todayJd: Int,
    private val inlineNewSection: MutableState<String?>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Keyed on vm and todayJd, so the callback is rebuilt when the day changes instead of
        // adding to a stale day.
        val onAdd = remember(vm, todayJd) {
            { text: String ->
                vm.addTask(text, "\u0412\u0445\u043e\u0434\u044f\u0449\u0438\u0435", "#7B838F", todayJd)
                // Clearing the state after adding closes the inline row.
                setInlineNewSection(inlineNewSection, null)
            }
        }
        // Has no keys, so a different inlineNewSection state object would still get the first
        // callback.
        val onCancel = remember {
            { setInlineNewSection(inlineNewSection, null) }
        }
        InlineNewTaskRow(onAdd, onCancel)
    }
}
