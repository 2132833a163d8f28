package ru.alrero.plnb.feature.planner.ui

/**
 * Binds the chat state holders once so the UI can pass a plain (String) -> Unit; each call
 * forwards them with the given tag to openTagChat.
 */
private class OpenTagChatAction(
    private val tagChats: androidx.compose.runtime.snapshots.SnapshotStateMap<String, List<ChatMsg>>,
    private val chatScope: kotlinx.coroutines.CoroutineScope,
    private val chatTag: androidx.compose.runtime.MutableState<String>,
    private val chatDiaryId: androidx.compose.runtime.MutableState<String>,
    private val tagSuggestions: androidx.compose.runtime.MutableState<List<String>>,
    private val chatLoading: androidx.compose.runtime.MutableState<Boolean>,
    private val vm: PlannerViewModel,
) : (String) -> Unit {
    override fun invoke(it: String) {
        openTagChat(tagChats, chatScope, chatTag, chatDiaryId, tagSuggestions, chatLoading, vm, it)
    }
}
