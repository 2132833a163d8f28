package ru.alrero.plnb.feature.planner.ui

/**
 * Captures every piece of chat state so a row can open a tag's chat with only the tag string; all
 * loading, suggestions and scope handling live in openTagChat.
 */
internal class ChatOpener(
    private val tagChats: androidx.compose.runtime.snapshots.SnapshotStateMap<kotlin.String, kotlin.collections.List<ChatMsg>>,
    private val chatScope: kotlinx.coroutines.CoroutineScope,
    private val chatTag: androidx.compose.runtime.MutableState<kotlin.String?>,
    private val chatDiaryId: androidx.compose.runtime.MutableState<kotlin.String?>,
    private val tagSuggestions: androidx.compose.runtime.MutableState<kotlin.collections.List<kotlin.String>>,
    private val chatLoading: androidx.compose.runtime.MutableState<kotlin.Boolean>,
    private val vm: PlannerViewModel,
) : (kotlin.String) -> kotlin.Unit {
    override fun invoke(tag: kotlin.String) {
        openTagChat(tagChats, chatScope, chatTag, chatDiaryId, tagSuggestions, chatLoading, vm, tag)
    }
}
