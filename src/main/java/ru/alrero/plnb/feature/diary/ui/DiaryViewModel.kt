/*
 * Keeps the diary screen's state in one MutableStateFlow of DiaryState and exposes it read-only as
 * state; most methods launch a coroutine in viewModelScope, call DiaryRepository and fold the
 * result into that state with update. Diaries load once on creation, and selecting a diary clears
 * its posts and suggestions before loading posts. Answers for the posts or nodes of a diary that
 * is no longer selected are dropped. Goal plans are diaries of type "goal", and their mind-map
 * nodes live in the same state. Creation and deletion change the local lists only after the
 * repository call succeeds; most failures just reset a busy flag.
 */
package ru.alrero.plnb.feature.diary.ui

import android.util.Log
import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import okhttp3.OkHttpClient
import ru.alrero.plnb.core.di.NetworkModule
import ru.alrero.plnb.core.network.ChecklistItemDto
import ru.alrero.plnb.core.network.DiaryDto
import ru.alrero.plnb.core.network.VoiceRouteResponse
import ru.alrero.plnb.feature.diary.data.DiaryRepository

@HiltViewModel
class DiaryViewModel @Inject constructor(
    internal val repo: DiaryRepository,
    internal val httpClient: OkHttpClient,
) : ViewModel() {

    /**
     * All writes go through update, which reapplies each copy to the latest value, so coroutines
     * finishing in any order do not overwrite each other's fields.
     */
    internal val _state = MutableStateFlow(DiaryState())
    val state: StateFlow<DiaryState> = _state.asStateFlow()

    init {
        // Loading starts as soon as the ViewModel is created, before any screen asks for it.
        loadDiaries()
    }

    // ── Diaries list ──────────────────────────────────────────────────────────

    fun loadDiaries() {
        viewModelScope.launch {
            // The error is cleared at the start so a message from an earlier failed load does not
            // linger; on failure it takes the exception message, which may be null.
            _state.update { it.copy(isLoadingDiaries = true, error = null) }
            runCatching { repo.getDiaries() }
                .onSuccess { diaries -> _state.update { it.copy(isLoadingDiaries = false, diaries = diaries) } }
                .onFailure { e -> _state.update { it.copy(isLoadingDiaries = false, error = e.message) } }
        }
    }

    /**
     * The new diary is put first in the list; if the call fails the state is left as it was.
     */
    fun createDiary(name: String, description: String, color: String, diaryType: String = "personal") {
        viewModelScope.launch {
            runCatching { repo.createDiary(name, description, color, diaryType) }
                .onSuccess { diary ->
                    _state.update { it.copy(diaries = listOf(diary) + it.diaries) }
                }
        }
    }

    /** Auto-create a draft goal and open it. */
    fun createGoalAndOpen() {
        viewModelScope.launch {
            // The draft has an empty name and description; it is prepended and selected at once,
            // which also starts loading its posts.
            runCatching { repo.createDiary("", "", "#7B838F", "goal") }
                .onSuccess { draft ->
                    _state.update { it.copy(diaries = listOf(draft) + it.diaries) }
                    selectDiary(draft)
                }
        }
    }

    /**
     * Creates a goal from the typed text, seeds a root node with that text,
     * generates the steps around it, then opens the plan.
     */
    fun createPlanAndOpen(description: String) {
        val text = description.trim()
        // Blank text, or a plan that is already being created, returns before any work, so a
        // second tap while the first runs does not start another goal.
        if (text.isBlank() || _state.value.planCreating) return
        viewModelScope.launch {
            _state.update { it.copy(planCreating = true) }
            val goal = runCatching { repo.createDiary(text, "", "#7B838F", "goal") }
                .getOrElse { _state.update { it.copy(planCreating = false) }; return@launch }
            // The root node sits at the origin; if it fails, the goal still opens, only without
            // generated steps.
            val root = runCatching { repo.createNode(goal.id, null, text, x = 0f, y = 0f) }.getOrNull()
            // The result and any failure of generation are ignored here, and state.nodes is not
            // changed by this call.
            if (root != null) runCatching { repo.generateNodes(goal.id, root.id) }
            // The opened copy carries the trimmed text as its name, whatever name the server
            // returned.
            val opened = goal.copy(name = text)
            _state.update { it.copy(planCreating = false, diaries = listOf(opened) + it.diaries) }
            selectDiary(opened)
        }
    }

    fun reorderDiaries(newOrder: List<DiaryDto>) {
        // The order is changed only locally; nothing is sent to the repository.
        _state.update { it.copy(diaries = newOrder) }
    }

    fun deleteDiary(id: String) {
        viewModelScope.launch {
            runCatching { repo.deleteDiary(id) }
                .onSuccess { _state.update { s -> s.copy(diaries = s.diaries.filter { it.id != id }) } }
        }
    }

    // ── Diary detail ──────────────────────────────────────────────────────────

    fun selectDiary(diary: DiaryDto) {
        // Posts and suggestions of the previous diary are cleared first so they never show under
        // the new one; nodes are left as they are.
        _state.update { it.copy(selectedDiary = diary, posts = emptyList(), aiSuggestions = emptyList()) }
        loadPosts(diary.id)
    }

    fun clearSelection() {
        _state.update { it.copy(selectedDiary = null, posts = emptyList(), aiSuggestions = emptyList()) }
    }

    fun loadPosts(diaryId: String) {
        viewModelScope.launch {
            _state.update { it.copy(isLoadingPosts = true) }
            runCatching { repo.getPosts(diaryId) }
                // An answer for a diary that is no longer selected is dropped.
                .onSuccess { posts -> _state.update { if (it.selectedDiary?.id != diaryId) it else it.copy(isLoadingPosts = false, posts = posts) } }
                .onFailure { _state.update { it.copy(isLoadingPosts = false) } }
        }
    }

    // ── Mind map ──────────────────────────────────────────────────────────────

    fun loadNodes(goalId: String) {
        viewModelScope.launch {
            // As with posts, the nodes of a goal that is no longer selected are dropped.
            runCatching { repo.goalNodes(goalId) }
                .onSuccess { nodes -> _state.update { if (it.selectedDiary?.id != goalId) it else it.copy(nodes = nodes) } }
        }
    }

    fun createRootNode(goalId: String, content: String) {
        if (content.isBlank()) return
        viewModelScope.launch {
            // The trimmed text, e.g. " Run 5 km " giving "Run 5 km", becomes the node text and the
            // goal's name both in the list and in the open selection.
            val text = content.trim()
            runCatching { repo.createNode(goalId, null, text, x = 0f, y = 0f) }
                .onSuccess { node ->
                        _state.update {
                            it.copy(
                                nodes = it.nodes + node,
                                // The first step becomes the plan's name.
                                diaries = it.diaries.map { d -> if (d.id == goalId) d.copy(name = text) else d },
                                selectedDiary = it.selectedDiary?.let { d -> if (d.id == goalId) d.copy(name = text) else d },
                            )
                        }
                    }
            }
    }

    fun createChild(goalId: String, parentId: String) {
        viewModelScope.launch {
            // The child goes straight below its parent: same x and y plus 190, so a parent at (40,
            // 100) gives (40, 290); an unknown parent id gives (0, 190).
            val px = _state.value.nodes.firstOrNull { it.id == parentId }?.posX ?: 0f
            val py = (_state.value.nodes.firstOrNull { it.id == parentId }?.posY ?: 0f) + 190f
            runCatching { repo.createNode(goalId, parentId, "Новый шаг", x = px, y = py) }
                .onSuccess { node -> _state.update { it.copy(nodes = it.nodes + node) } }
        }
    }

    fun updateNodeContent(goalId: String, nid: String, content: String) {
        viewModelScope.launch {
            // The content is trimmed, and the node the server returns replaces the local one with
            // the same id.
            runCatching { repo.updateNode(goalId, nid, content.trim(), null, null) }
                .onSuccess { updated ->
                    _state.update { it.copy(nodes = it.nodes.map { n -> if (n.id == nid) updated else n }) }
                }
        }
    }

    fun deleteNode(goalId: String, nid: String) {
        viewModelScope.launch {
            runCatching { repo.deleteNode(goalId, nid) }
                .onSuccess { loadNodes(goalId) }  // reload the tree after deletion
        }
    }

    fun toggleNodeDone(goalId: String, nid: String, done: Boolean) {
        // Optimistic
        _state.update {
            it.copy(nodes = it.nodes.map { n -> if (n.id == nid) n.copy(done = done) else n })
        }
        viewModelScope.launch {
            runCatching { repo.setNodeDone(goalId, nid, done) }
        }
    }

    fun generateChildren(goalId: String, nid: String) {
        viewModelScope.launch {
            // generatingNodeId holds one id, so only the most recently started generation is
            // marked; new nodes are appended to the list.
            _state.update { it.copy(generatingNodeId = nid) }
            runCatching { repo.generateNodes(goalId, nid) }
                .onSuccess { created ->
                    _state.update { it.copy(generatingNodeId = null, nodes = it.nodes + created) }
                }
                .onFailure { _state.update { it.copy(generatingNodeId = null) } }
        }
    }

    // ── Diary feed ────────────────────────────────────────────────────────────

    fun createPost(
        diaryId: String,
        content: String,
        taskId: String? = null,
        imageBytes: ByteArray? = null,
    ) {
        viewModelScope.launch {
            // All the work is in createPostWork, run inside viewModelScope.
            createPostWork(imageBytes, diaryId, content, taskId)
        }
    }

    fun updatePost(diaryId: String, postId: String, content: String) {
        // Blank content is ignored; unlike node content, the text is sent without trimming.
        if (content.isBlank()) return
        viewModelScope.launch {
            runCatching { repo.updatePost(diaryId, postId, content) }
                .onSuccess { updated ->
                    _state.update { it.copy(posts = it.posts.map { p -> if (p.id == updated.id) updated else p }) }
                }
        }
    }

    /** Replace a post's attached photo. */
    fun replacePostPhoto(diaryId: String, postId: String, imageBytes: ByteArray) {
        viewModelScope.launch {
            try {
                // Errors are caught and logged here, and the post list changes only when the
                // upload returns an updated post.
                val updated = repo.replacePostFile(diaryId, postId, imageBytes)
                _state.update { it.copy(posts = it.posts.map { p -> if (p.id == updated.id) updated else p }) }
            } catch (e: Exception) {
                Log.e("DiaryVM", "replacePostPhoto failed: ${e.message}")
            }
        }
    }

    /**
     * Downloads the post's photo, rotates it by [degrees], uploads it as the
     * post's new file and updates the post.
     */
    fun rotatePhoto(diaryId: String, postId: String, imageUrl: String, degrees: Int) {
        viewModelScope.launch {
            _state.update { it.copy(isRotatingPhoto = true) }
            try {
                // The trailing slash of the base URL is removed, so a base ending in a slash and a
                // path starting with one join with a single slash.
                val url = NetworkModule.baseUrl().trimEnd('/') + imageUrl
                // Download and rotation run on the IO dispatcher; a null result clears the flag
                // and stops without uploading.
                val rotated = withContext(Dispatchers.IO) { downloadRotatedBytes(url, degrees) }
                    ?: run { _state.update { it.copy(isRotatingPhoto = false) }; return@launch }
                val updated = repo.replacePostFile(diaryId, postId, rotated)
                _state.update {
                    it.copy(
                        isRotatingPhoto = false,
                        posts = it.posts.map { p -> if (p.id == updated.id) updated else p },
                    )
                }
            } catch (e: Exception) {
                // Any failure in the URL, download, rotation or upload ends here and clears
                // isRotatingPhoto so the busy state does not stay on.
                Log.e("DiaryVM", "rotatePhoto failed: ${e.message}")
                _state.update { it.copy(isRotatingPhoto = false) }
            }
        }
    }

    fun deletePost(diaryId: String, postId: String) {
        viewModelScope.launch {
            // The post is removed from the local list only after the server delete succeeds.
            runCatching { repo.deletePost(diaryId, postId) }
                .onSuccess { _state.update { it.copy(posts = it.posts.filter { p -> p.id != postId }) } }
        }
    }

    // ── Chat ─────────────────────────────────────────────────────────────────

    fun sendChat(diaryId: String, text: String, taskId: String? = null) {
        // Empty text is allowed when a taskId is given.
        if (text.isBlank() && taskId == null) return
        viewModelScope.launch {
            // The same isSuggestingAi flag as aiSuggest is used, so both show one busy state.
            _state.update { it.copy(isSuggestingAi = true) }
            runCatching { repo.sendChat(diaryId, text, taskId) }
                .onSuccess { resp ->
                    loadPosts(diaryId)
                    // The title is applied only when it is not null or blank and the diary
                    // matches, e.g. a title "Trip" for the open diary renames it in the selection
                    // and the list.
                    val t = resp.title
                    _state.update {
                        it.copy(
                            isSuggestingAi = false,
                            // Mirror a server-derived title into the open plan and the list.
                            selectedDiary = it.selectedDiary?.let { d -> if (d.id == diaryId && !t.isNullOrBlank()) d.copy(name = t) else d },
                            diaries = it.diaries.map { d -> if (d.id == diaryId && !t.isNullOrBlank()) d.copy(name = t) else d },
                        )
                    }
                }
                .onFailure { _state.update { it.copy(isSuggestingAi = false) } }
        }
    }

    // ── AI suggest ────────────────────────────────────────────────────────────

    fun aiSuggest(diaryId: String) {
        viewModelScope.launch {
            // Old suggestions are cleared at the start, so after a failure the list stays empty.
            _state.update { it.copy(isSuggestingAi = true, aiSuggestions = emptyList()) }
            runCatching { repo.aiSuggest(diaryId) }
                .onSuccess { resp -> _state.update { it.copy(isSuggestingAi = false, aiSuggestions = resp.tasks) } }
                .onFailure { _state.update { it.copy(isSuggestingAi = false) } }
        }
    }

    fun clearAiSuggestions() {
        _state.update { it.copy(aiSuggestions = emptyList()) }
    }

    // ── Checklist ─────────────────────────────────────────────────────────────

    fun fetchTaskChecklist(taskId: String, onResult: (List<ChecklistItemDto>) -> Unit) =
        viewModelScope.launch {
            // The work is in fetchChecklistWork; the method returns the Job from launch.
            fetchChecklistWork(taskId, onResult)
        }

    // ── Voice ai/route ────────────────────────────────────────────────────────

    fun voiceRoute(transcript: String, onResult: (VoiceRouteResponse) -> Unit) =
        viewModelScope.launch {
            runCatching { repo.voiceRoute(transcript) }
                .onSuccess { resp ->
                    // If a diary was created or posted to, refresh the diary list
                    if (resp.action == "create" || resp.action == "post") loadDiaries()
                    // onResult runs once loadDiaries has been started, not finished, because
                    // loadDiaries launches its own coroutine.
                    onResult(resp)
                }
                .onFailure {
                    // A failure is reported as an "error" response with a fixed message, so the
                    // caller gets a callback in both cases.
                    onResult(VoiceRouteResponse("error", message = "Не удалось обработать"))
                }
        }
}
