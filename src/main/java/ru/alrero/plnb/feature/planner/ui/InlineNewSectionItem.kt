package ru.alrero.plnb.feature.planner.ui

internal class InlineNewSectionItem(
    private val vm: PlannerViewModel,
    private val tomorrowJd: kotlin.Int,
    private val inlineNewSection: androidx.compose.runtime.MutableState<kotlin.String?>,
) {
    @androidx.compose.runtime.Composable
    operator fun invoke(it: androidx.compose.foundation.lazy.LazyItemScope) {
        // New tasks go to the inbox section, scheduled for tomorrow
        val onSubmit: (String) -> Unit = { text ->
            vm.addTask(text, "Входящие", "#7B838F", tomorrowJd)
            setInlineNewSection(inlineNewSection, null)
        }
        // Cancelling only hides the row; no task is added.
        val onCancel: () -> Unit = { setInlineNewSection(inlineNewSection, null) }
        InlineNewTaskRow(onSubmit = onSubmit, onCancel = onCancel)
    }
}
