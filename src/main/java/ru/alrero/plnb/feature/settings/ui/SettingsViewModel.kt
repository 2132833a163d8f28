/*
 * Holds the user's tag list for the settings screen in a state flow. It is loaded once when the
 * view model is created, then patched locally after each successful create or delete instead of
 * being reloaded. Repository failures are swallowed and leave the list unchanged.
 */
package ru.alrero.plnb.feature.settings.ui

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import ru.alrero.plnb.core.network.UserTagDto
import ru.alrero.plnb.feature.planner.data.PlannerRepository

@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val repo: PlannerRepository,
) : ViewModel() {

    private val _tags = MutableStateFlow<List<UserTagDto>>(emptyList())
    val tags: StateFlow<List<UserTagDto>> = _tags.asStateFlow()

    init { loadTags() }

    private fun loadTags(): Job {
        return viewModelScope.launch {
            runCatching { repo.getUserTags() }
                .onSuccess { _tags.value = it }
        }
    }

    fun addTag(name: String, color: String): Job {
        return viewModelScope.launch {
            val trimmed = name.trim()
            if (trimmed.isBlank()) return@launch
            // The duplicate check is case-insensitive against the cached list and uses the trimmed
            // name, so "Work " is skipped when "work" already exists.
            if (_tags.value.any { it.name.equals(trimmed, ignoreCase = true) }) return@launch
            runCatching { repo.createUserTag(trimmed, color) }
                .onSuccess { created -> _tags.value = _tags.value + created }
        }
    }

    fun deleteTag(name: String): Job {
        return viewModelScope.launch {
            // Removal from the list matches the exact, case-sensitive name and happens only after
            // the delete call succeeds.
            runCatching { repo.deleteUserTag(name) }
                .onSuccess { _tags.value = _tags.value.filter { it.name != name } }
        }
    }
}
