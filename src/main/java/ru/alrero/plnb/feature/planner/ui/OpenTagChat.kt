/*
 * Bundles the tag-chat state holders, coroutine scope and view model into a one-argument callback,
 * so that a tag can be passed wherever a (String) -> Unit is expected.
 */
package ru.alrero.plnb.feature.planner.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.CoroutineScope

private class OpenTagChat(
    private val tagChats: SnapshotStateMap<String, List<ChatMsg>>,
    private val chatScope: CoroutineScope,
    private val chatTagState: MutableState<String?>,
    private val chatDiaryIdState: MutableState<String?>,
    private val tagSuggestionsState: MutableState<List<String>>,
    private val chatLoadingState: MutableState<Boolean>,
    private val vm: PlannerViewModel,
) : (String) -> Unit {
    override fun invoke(tag: String) {
        // Every captured reference goes to openTagChat as it is, and only the tag changes from
        // call to call, so each instance works on the same chat map and state holders.
        openTagChat(tagChats, chatScope, chatTagState, chatDiaryIdState, tagSuggestionsState, chatLoadingState, vm, tag)
    }
}
