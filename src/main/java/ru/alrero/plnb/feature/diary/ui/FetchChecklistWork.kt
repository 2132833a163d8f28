/*
 * Fetches a task's checklist and passes it to the callback; any failure passes an empty list
 * instead.
 */
package ru.alrero.plnb.feature.diary.ui

import ru.alrero.plnb.core.network.ChecklistItemDto

/** Загружает пункты чек-листа задачи. */
suspend fun DiaryViewModel.fetchChecklistWork(taskId: String, onResult: (List<ChecklistItemDto>) -> Unit) {
    runCatching { repo.getChecklist(taskId) }
        .onSuccess { onResult(it) }
        .onFailure { onResult(emptyList()) }
}
