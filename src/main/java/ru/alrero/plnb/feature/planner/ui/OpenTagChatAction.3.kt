package ru.alrero.plnb.feature.planner.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

import kotlinx.coroutines.CoroutineScope

internal class OpenTagChatAction(
    private val tagChats: SnapshotStateMap<String, List<ChatMsg>>,
    private val chatScope: CoroutineScope,
    private val chatTag: MutableState<String>,
    private val chatDiaryId: MutableState<String>,
    private val tagSuggestions: MutableState<List<String>>,
    private val chatLoading: MutableState<Boolean>,
    private val vm: PlannerViewModel,
) : (String) -> Unit {
    /**
     * The tag arrives as the only argument and is passed last; the state holders are shared
     * references held by this action, not copies.
     */
    override fun invoke(it: String) {
        openTagChat(tagChats, chatScope, chatTag, chatDiaryId, tagSuggestions, chatLoading, vm, it)
    }
}
