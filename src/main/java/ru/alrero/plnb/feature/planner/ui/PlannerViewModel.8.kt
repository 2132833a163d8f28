package ru.alrero.plnb.feature.planner.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.alrero.plnb.feature.planner.data.PlannerRepository

class PlannerViewModel(private val repo: PlannerRepository) : ViewModel() {

    private val _state = MutableStateFlow(PlannerState())

    // ── Tag actions ───────────────────────────────────────────────────────
    fun addUserTag(name: String, color: String, keywords: List<String>, baseScore: Int) =
        viewModelScope.launch {
            // A failure is caught and ignored, and state stays unchanged; the other tag actions
            // behave the same way.
            runCatching { repo.createUserTag(name, color, keywords, baseScore) }
                .onSuccess { tag ->
                    _state.update { st ->
                        // A tag with the same name (ignoring case) is replaced in place and keeps its sort order
                        val existing = st.userTags.find { it.name.equals(tag.name, ignoreCase = true) }
                        val merged = if (existing != null) tag.copy(sortOrder = existing.sortOrder) else tag
                        val updated = if (existing != null)
                            // Every case-insensitive match is replaced, not just the first one
                            // found.
                            st.userTags.map { if (it.name.equals(tag.name, ignoreCase = true)) merged else it }
                        else
                            st.userTags + merged
                        st.copy(userTags = updated)
                    }
                }
        }

    fun resetTagMoods() = viewModelScope.launch {
        runCatching { repo.resetTagMoods() }
            .onSuccess { _state.update { st -> st.copy(userTags = st.userTags.map { it.copy(mood = 0) }) } }
    }

    fun deleteUserTag(name: String) = viewModelScope.launch {
        // The local list drops only names that match exactly, case included, unlike the
        // case-insensitive matching in addUserTag.
        runCatching { repo.deleteUserTag(name) }
            .onSuccess { _state.update { st -> st.copy(userTags = st.userTags.filter { it.name != name }) } }
    }

    fun reorderTags(order: List<String>) = viewModelScope.launch {
        // The repository's returned list replaces the local tag list entirely.
        runCatching { repo.reorderUserTags(order) }
            .onSuccess { tags -> _state.update { it.copy(userTags = tags) } }
    }

    // ── Add task from natural-language input bar ──────────────────────────
    fun addTaskFromText(raw: String, listTag: String? = null) = viewModelScope.launch {
        // Empty tag and list collections are passed to the repository as null rather than as empty
        // lists.
        val tags = _state.value.userTags.ifEmpty { null }
        val lists = _state.value.backlogLists.map { it.name }.ifEmpty { null }
        runCatching { repo.parseAndCreateTask(raw, tags, lists, listTag) }
            .onSuccess { task ->
                _state.update { st -> st.copy(tasks = listOf(task) + st.tasks) }
                // Runs only after a successful create, once the task is already in state.
                scheduleTaskNotification(task)
                detectTagsForTask(task)
            }
    }

}
