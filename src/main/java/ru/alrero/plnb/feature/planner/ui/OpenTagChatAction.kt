package ru.alrero.plnb.feature.planner.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.CoroutineScope

/**
 * Forwards a tapped tag, with all the chat state it captured, to openTagChat; the state objects
 * are shared, so writes made there reach the composition.
 *
 * Binds the chat state holders once so the UI can pass a plain (String) -> Unit; each call
 * forwards them with the given tag to openTagChat.
 *
 * The tag arrives as the only argument and is passed last; the state holders are shared
 * references held by this action, not copies.
 */
internal class OpenTagChatAction(
    private val tagChats: SnapshotStateMap<String, List<ChatMsg>>,
    private val chatScope: CoroutineScope,
    private val chatTag: MutableState<String?>,
    private val chatDiaryId: MutableState<String?>,
    private val tagSuggestions: MutableState<List<String>>,
    private val chatLoading: MutableState<Boolean>,
    private val vm: PlannerViewModel
) : (String) -> Unit {
    override fun invoke(tag: String) =
        openTagChat(
            tagChats,
            chatScope,
            chatTag,
            chatDiaryId,
            tagSuggestions,
            chatLoading,
            vm,
            tag,
        )
}
