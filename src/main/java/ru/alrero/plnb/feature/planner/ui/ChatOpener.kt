/*
 * Wraps openTagChat as a one-argument callback that takes a tag. The chat map, scope, tag, diary
 * id, suggestions, loading state and view model are captured once and passed through unchanged on
 * every call.
 */
package ru.alrero.plnb.feature.planner.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.CoroutineScope

internal class ChatOpener(
    private val tagChats: SnapshotStateMap<String, List<ChatMsg>>,
    private val chatScope: CoroutineScope,
    private val chatTag: MutableState<String?>,
    private val chatDiaryId: MutableState<String?>,
    private val tagSuggestions: MutableState<List<String>>,
    private val chatLoading: MutableState<Boolean>,
    private val vm: PlannerViewModel,
) : (String) -> Unit {
    override fun invoke(tag: String) {
        openTagChat(tagChats, chatScope, chatTag, chatDiaryId, tagSuggestions, chatLoading, vm, tag)
    }
}
