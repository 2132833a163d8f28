/*
 * Fetches a setup suggestion for a tag and caches it per tag in state. While the fetch runs,
 * tagSetupLoading holds that tag.
 */
package ru.alrero.plnb.feature.planner.ui

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

fun PlannerViewModel.runLoadTagSetupSuggest(
    tag: String,
    force: Boolean,
) {
    if (tag.isBlank()) return
    val s = _state.value
    // A second call for the tag that is already loading is ignored.
    if (s.tagSetupLoading == tag) return
    // Without force, a tag that is already cached is not fetched again.
    if (!force && s.tagSetupSuggest.containsKey(tag)) return
    viewModelScope.launch {
        _state.update { it.copy(tagSetupLoading = tag) }
        runCatching { repo.suggestTagSetup(tag) }
            .onSuccess { res ->
                _state.update { st ->
                    st.copy(
                        tagSetupSuggest = st.tagSetupSuggest + (tag to res),
                        tagSetupLoading = null,
                    )
                }
            }
            .onFailure {
                // On failure the loading mark is cleared and nothing is cached, so a later call
                // tries again.
                _state.update { st -> st.copy(tagSetupLoading = null) }
            }
    }
}
