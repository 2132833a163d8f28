/*
 * Click handler that toggles a task's selection and closes the picker; when a task with checklist
 * entries is newly selected, it fills the post text from the fetched checklist.
 */
package ru.alrero.plnb.feature.diary.ui

import androidx.compose.runtime.MutableState
import ru.alrero.plnb.core.network.TaskDto

internal class TaskSelectClick(
    private val isSelected: Boolean,
    private val task: TaskDto,
    private val vm: DiaryViewModel,
    private val selectedTask: MutableState<TaskDto?>,
    private val showTaskPicker: MutableState<Boolean>,
    private val postText: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        val newSel = if (isSelected) null else task
        selectedTask.value = newSel
        showTaskPicker.value = false
        // Deselecting, or picking a task with no checklist entries, leaves postText unchanged.
        if (newSel != null && newSel.checklistCount > 0) {
            vm.fetchTaskChecklist(newSel.id) { checklist ->
                postText.value = checklist.joinToString("\n") { it.text }
            }
        }
    }
}
