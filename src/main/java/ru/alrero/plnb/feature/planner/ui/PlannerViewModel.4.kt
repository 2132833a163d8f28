package ru.alrero.plnb.feature.planner.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.alrero.plnb.core.network.ChecklistItemDto
import ru.alrero.plnb.feature.planner.data.PlannerRepository

class PlannerViewModel(
    private val repo: PlannerRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(PlannerState())

    fun dismissSuggestedKeyword(tag: String, word: String) {
        _state.update { st ->
            val cur = st.tagSetupSuggest[tag] ?: return@update st
            st.copy(
                tagSetupSuggest = st.tagSetupSuggest + (tag to cur.copy(
                    keywords = cur.keywords.filterNot { it.equals(word, ignoreCase = true) },
                )),
            )
        }
    }

    fun toggleChecklist(taskId: String) {
        // Collapsing never reloads. Expanding always refetches, even if a checklist is already
        // cached.
        val expanded = _state.value.expandedChecklistTaskId == taskId
        if (expanded) {
            _state.update { it.copy(expandedChecklistTaskId = null) }
        } else {
            _state.update { it.copy(expandedChecklistTaskId = taskId) }
            loadChecklist(taskId)
        }
    }

    fun loadChecklist(taskId: String) = viewModelScope.launch {
        // taskId is removed from checklistLoading on both success and failure, so the loading mark
        // cannot stick.
        _state.update { it.copy(checklistLoading = it.checklistLoading + taskId) }
        runCatching { repo.getChecklist(taskId) }
            .onSuccess { items ->
                _state.update { st ->
                    st.copy(
                        checklists = st.checklists + (taskId to items),
                        checklistLoading = st.checklistLoading - taskId,
                        tasks = st.tasks.map { t ->
                            if (t.id == taskId) t.copy(checklistCount = items.size) else t
                        },
                    )
                }
            }
            .onFailure { _state.update { st -> st.copy(checklistLoading = st.checklistLoading - taskId) } }
    }

    fun addChecklistItem(taskId: String, text: String) = viewModelScope.launch {
        runCatching { repo.addChecklistItem(taskId, text) }
            .onSuccess { item ->
                val cur = _state.value.checklists[taskId] ?: emptyList()
                // With no cached list, the new item becomes the whole list and checklistCount
                // becomes 1.
                val updated = cur + item
                _state.update { st ->
                    st.copy(
                        checklists = st.checklists + (taskId to updated),
                        tasks = st.tasks.map { t -> if (t.id == taskId) t.copy(checklistCount = updated.size) else t },
                    )
                }
            }
            .onFailure { _state.update { st -> st.copy(error = PlannerError.CHECKLIST_ADD_FAILED) } }
    }

    // The local state is updated first; the server response is not applied back.
    fun toggleChecklistItem(taskId: String, item: ChecklistItemDto) = viewModelScope.launch {
        val cur = _state.value.checklists[taskId] ?: return@launch
        val updated = cur.map { if (it.id == item.id) it.copy(done = !it.done) else it }
        _state.update { st -> st.copy(checklists = st.checklists + (taskId to updated)) }
        // The server gets the inverse of the passed item's done flag, not of the cached copy. A
        // failed call is dropped and the local toggle stays.
        runCatching { repo.updateChecklistItem(item.id, done = !item.done) }
    }

    fun editChecklistItem(taskId: String, id: String, text: String) = viewModelScope.launch {
        // Without a cached checklist nothing changes and no server call is made.
        val cur = _state.value.checklists[taskId] ?: return@launch
        val updated = cur.map { if (it.id == id) it.copy(text = text) else it }
        _state.update { st -> st.copy(checklists = st.checklists + (taskId to updated)) }
        runCatching { repo.updateChecklistItem(id, text = text) }
    }

}
