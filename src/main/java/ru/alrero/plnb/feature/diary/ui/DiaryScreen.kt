/*
 * Shows the list of diaries or the detail of one diary, depending on whether the view model's
 * state holds a selected diary. The list keeps its own copy of the diaries so rows can be dragged
 * into a new order. Deleting asks for a sum in a dialog before calling vm. For goal diaries, the
 * detail shows an indented node tree above the posts. A composer at the bottom either publishes a
 * post or sends the text as a chat; a post can carry a picked task or photo. Editing a post or a
 * node opens one shared text dialog.
 */
package ru.alrero.plnb.feature.diary.ui

import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import ru.alrero.plnb.core.di.NetworkModule
import ru.alrero.plnb.core.network.DiaryDto
import ru.alrero.plnb.core.network.DiaryPostDto
import ru.alrero.plnb.core.network.GoalNodeDto
import ru.alrero.plnb.core.network.TaskDto
import ru.alrero.plnb.feature.planner.ui.CaptchaSection
import ru.alrero.plnb.feature.planner.ui.PlannerViewModel

/**
 * The diaries: the list (open, drag to reorder, swipe to delete behind a sum captcha, new diary,
 * goal and plan) and, once one is selected, its feed, goal map, chat and AI ideas. The planner's
 * tasks are what a post can be linked to.
 */
@Composable
fun DiaryScreen(
    onBack: () -> Unit,
    vm: DiaryViewModel = hiltViewModel(),
    plannerVm: PlannerViewModel = hiltViewModel(),
    modifier: Modifier = Modifier,
) {
    val state by vm.state.collectAsState()
    val plannerState by plannerVm.state.collectAsState()
    val selected = state.selectedDiary
    Box(modifier) {
        // Only one BackHandler is composed at a time. On the list, Back leaves through onBack; on
        // a detail, it calls clearSelection and stays on this screen.
        if (selected == null) {
            BackHandler(onBack = onBack)
            DiaryListContent(vm, state, onBack)
        } else {
            BackHandler { vm.clearSelection() }
            DiaryDetailContent(vm, state, selected, plannerState.tasks)
        }
    }
}

// ─── List ────────────────────────────────────────────────────────────────────
@Composable
private fun DiaryListContent(vm: DiaryViewModel, state: DiaryState, onBack: () -> Unit) {
    // ordered is what the LazyColumn renders. It is kept apart from state.diaries and handed to
    // detectDiaryDrag, so the drag can reorder it in place.
    val ordered = remember { mutableStateListOf<DiaryDto>() }
    // dragId holds the id of the dragged row, or null. While it is set, list scrolling is off and
    // new diaries from state do not overwrite ordered.
    val dragId = remember { mutableStateOf<String?>(null) }
    // Both values are shared with detectDiaryDrag. itemHeightPx is also handed to every row's
    // content.
    val dragOffsetY = remember { mutableStateOf(0f) }
    val itemHeightPx = remember { mutableStateOf(0f) }
    // These four captcha states are shared by every row's swipe handler and by the delete dialog,
    // which compares the input with captchaA + captchaB.
    val captchaA = remember { mutableStateOf(0) }
    val captchaB = remember { mutableStateOf(0) }
    val captchaInput = remember { mutableStateOf("") }
    val captchaError = remember { mutableStateOf(false) }
    // A non-null value opens the delete dialog for that diary; setting it back to null closes the
    // dialog.
    val pendingDelete = remember { mutableStateOf<DiaryDto?>(null) }
    var showWizard by remember { mutableStateOf(false) }
    var planText by remember { mutableStateOf("") }

    // The list mirrors the loaded diaries except while a row is dragged, when the drag owns it.
    LaunchedEffect(state.diaries) {
        // A change to state.diaries that arrives mid-drag is skipped. Because the effect reruns
        // only on the next change, the list picks up new data only after another update once the
        // drag has ended.
        if (dragId.value == null) {
            ordered.clear()
            ordered.addAll(state.diaries)
        }
    }

    Column(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Outlined.ArrowBack, "Назад") }
            Text("Дневники", fontSize = 20.sp, fontFamily = serifFont, fontWeight = FontWeight.Bold)
        }
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = { showWizard = true }) { Text("Новый дневник") }
            // The goal button calls vm straight away and collects no input of its own.
            OutlinedButton(onClick = { vm.createGoalAndOpen() }) { Text("Новая цель") }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = planText,
                onValueChange = { planText = it },
                label = { Text("План") },
                modifier = Modifier.weight(1f),
            )
            // The field is cleared right after the call, so vm gets the text as typed. The button
            // stays disabled while state.planCreating is set.
            TextButton(
                onClick = { vm.createPlanAndOpen(planText); planText = "" },
                enabled = !state.planCreating,
            ) { Text("Создать план") }
        }
        // A single spinner covers both loading the diaries and creating a plan.
        if (state.isLoadingDiaries || state.planCreating) CircularProgressIndicator(Modifier.size(24.dp))
        state.error?.let { Text(it, color = Color(0xFFBE1E2D), fontSize = 12.sp) }

        // The drag gesture moves a row one slot per item height plus 10 px, the gap used here.
        LazyColumn(
            modifier = Modifier.weight(1f).padding(top = 8.dp),
            userScrollEnabled = dragId.value == null,
            verticalArrangement = Arrangement.spacedBy(with(LocalDensity.current) { 10f.toDp() }),
        ) {
            // Keying by id keeps each row's swipe state and pointer input with its diary when
            // ordered is reshuffled.
            items(ordered, key = { it.id }) { diary ->
                val isDragging = dragId.value == diary.id
                // Swipe confirmation goes to DismissCaptchaHandler, which receives this diary
                // along with the shared captcha states and pendingDelete. DismissThreshold sets
                // how far the row must travel.
                val dismissState = rememberSwipeToDismissBoxState(
                    confirmValueChange = DismissCaptchaHandler(diary, captchaA, captchaB, captchaInput, captchaError, pendingDelete),
                    positionalThreshold = DismissThreshold,
                )
                // Only end-to-start swipes are enabled, matching the red background with the icon
                // aligned to the end. The dragged row gets zIndex 1 so it draws over its
                // neighbours. pointerInput is keyed by diary.id, so the gesture restarts only when
                // the row's diary changes.
                SwipeToDismissBox(
                    state = dismissState,
                    enableDismissFromStartToEnd = false,
                    modifier = Modifier
                        .zIndex(if (isDragging) 1f else 0f)
                        .graphicsLayer(DragTranslation(isDragging, 0f, dragOffsetY))
                        .pointerInput(diary.id) { detectDiaryDrag(diary, dragId, dragOffsetY, ordered, vm, itemHeightPx) },
                    backgroundContent = {
                        Box(
                            Modifier.fillMaxSize().clip(RoundedCornerShape(14.dp)).background(Color(0xFFBE1E2D)).padding(16.dp),
                            contentAlignment = Alignment.CenterEnd,
                        ) { Icon(Icons.Outlined.Delete, null, tint = Color.White) }
                    },
                ) {
                    // vm::selectDiary is the row's click action. itemHeightPx is the same state
                    // the drag gesture reads.
                    Row { DiaryRowContent(diary, isDragging, vm::selectDiary, itemHeightPx) }
                }
            }
        }
    }

    // Tapping outside the dialog or pressing Cancel only clears pendingDelete, and the diary is
    // kept.
    pendingDelete.value?.let { diary ->
        AlertDialog(
            onDismissRequest = { pendingDelete.value = null },
            title = { Text("Удалить дневник?") },
            text = { CaptchaSection(captchaA, captchaB, captchaInput, captchaError) },
            confirmButton = {
                TextButton(onClick = {
                    // A wrong sum keeps the diary and shows the error until the next keystroke.
                    if (captchaInput.value.toIntOrNull() == captchaA.value + captchaB.value) {
                        // Example: with captchaA 3 and captchaB 4, the input "7" deletes. "07"
                        // also parses to 7, while "7 " parses to null and fails.
                        vm.deleteDiary(diary.id)
                        pendingDelete.value = null
                    } else {
                        // A wrong answer only sets captchaError. The dialog and its two numbers
                        // stay as they are.
                        captchaError.value = true
                    }
                }) { Text("Удалить") }
            },
            dismissButton = { TextButton(onClick = { pendingDelete.value = null }) { Text("Отмена") } },
        )
    }

    if (showWizard) {
        // The wizard hands over key, name, color, description, but createDiary takes name,
        // description, color. The order is swapped here, and key goes in as diaryType.
        DiaryWizardSheet(
            onDismiss = { showWizard = false },
            onCreate = { key, name, color, description ->
                vm.createDiary(name, description, color, diaryType = key)
                showWizard = false
            },
        )
    }
}

// ─── Detail ──────────────────────────────────────────────────────────────────
@Composable
private fun DiaryDetailContent(vm: DiaryViewModel, state: DiaryState, diary: DiaryDto, tasks: List<TaskDto>) {
    val context = LocalContext.current
    // postText, selectedTask, imageBytes and rootText are keyed by diary.id, so opening another
    // diary starts with an empty composer. The picker and edit-dialog states are not keyed and
    // carry over.
    val postText = remember(diary.id) { mutableStateOf("") }
    val selectedTask = remember(diary.id) { mutableStateOf<TaskDto?>(null) }
    val showTaskPicker = remember { mutableStateOf(false) }
    val imageBytes = remember(diary.id) { mutableStateOf<ByteArray?>(null) }
    val editPost = remember { mutableStateOf<DiaryPostDto?>(null) }
    val editNode = remember { mutableStateOf<GoalNodeDto?>(null) }
    val replaceTarget = remember { mutableStateOf<String?>(null) }
    var rootText by remember(diary.id) { mutableStateOf("") }
    // Only diaryType "goal" gets the node map and the node loading.
    val isGoal = diary.diaryType == "goal"

    // The picked file is read completely into imageBytes. A cancelled pick (null uri) keeps any
    // earlier photo, while a stream that cannot be opened replaces it with null.
    val pickPhoto = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) imageBytes.value = context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
    }
    // replaceTarget carries the post id across the launcher round trip, because the callback gets
    // only the uri. It is reset whatever the outcome, so a cancelled pick leaves no stale target.
    val pickReplacement = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        val postId = replaceTarget.value
        val bytes = uri?.let { context.contentResolver.openInputStream(it)?.use { s -> s.readBytes() } }
        if (postId != null && bytes != null) vm.replacePostPhoto(diary.id, postId, bytes)
        replaceTarget.value = null
    }

    // Keying the effect by diary.id loads the nodes once for each opened goal diary, not on every
    // recomposition.
    if (isGoal) LaunchedEffect(diary.id) { vm.loadNodes(diary.id) }

    Column(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = { vm.clearSelection() }) { Icon(Icons.AutoMirrored.Outlined.ArrowBack, "Назад") }
            Text(
                diary.name.ifBlank { "Без названия" },
                modifier = Modifier.weight(1f),
                fontSize = 20.sp, fontFamily = serifFont, fontWeight = FontWeight.Bold,
            )
            // The button is disabled while state.isSuggestingAi is set. The chat button below uses
            // the same flag.
            TextButton(onClick = { vm.aiSuggest(diary.id) }, enabled = !state.isSuggestingAi) { Text("Идеи задач") }
        }

        if (state.isSuggestingAi) CircularProgressIndicator(Modifier.size(24.dp))
        // The suggestions block shows only while the list is non-empty. Each entry is one line
        // with its title and tag, and Hide asks vm to clear the list.
        if (state.aiSuggestions.isNotEmpty()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Предложения ИИ", Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
                TextButton(onClick = { vm.clearAiSuggestions() }) { Text("Скрыть") }
            }
            state.aiSuggestions.forEach { s -> Text("• ${s.title} · ${s.tag}", fontSize = 14.sp) }
        }

        // Goal items and posts share one LazyColumn, so the map and the feed scroll together.
        LazyColumn(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            if (isGoal) {
                item { Text("Карта цели", fontWeight = FontWeight.SemiBold, fontFamily = serifFont) }
                // The root field appears only while no nodes are loaded. After that, new steps
                // come from each node's own buttons.
                if (state.nodes.isEmpty()) {
                    item {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            OutlinedTextField(
                                value = rootText,
                                onValueChange = { rootText = it },
                                label = { Text("Главный шаг") },
                                modifier = Modifier.weight(1f),
                            )
                            // rootText is cleared right after the call, whatever vm does with it.
                            TextButton(onClick = { vm.createRootNode(diary.id, rootText); rootText = "" }) {
                                Text("Добавить корень")
                            }
                        }
                    }
                }
                // goalTree yields each node at most once, so as long as the ids are unique, the id
                // keys are too.
                items(goalTree(state.nodes), key = { it.first.id }) { (node, depth) ->
                    GoalNodeItem(vm, state, diary.id, node, depth, editNode)
                }
            }

            if (state.isLoadingPosts) item { CircularProgressIndicator(Modifier.size(24.dp)) }
            // The photo-replace action saves the post id before launching the picker, which
            // pickReplacement then reads.
            items(state.posts, key = { it.id }) { post ->
                PostItem(vm, state, diary.id, post, editPost) {
                    replaceTarget.value = post.id
                    pickReplacement.launch("image/*")
                }
            }
        }

        // Composer
        Column(Modifier.padding(vertical = 8.dp)) {
            // The composer's header lines show the linked task and whether a photo is attached.
            // Remove photo drops only the bytes.
            selectedTask.value?.let { Text("Задача: ${it.title}", fontSize = 12.sp) }
            if (imageBytes.value != null) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Фото прикреплено", fontSize = 12.sp, modifier = Modifier.weight(1f))
                    TextButton(onClick = { imageBytes.value = null }) { Text("Убрать фото") }
                }
            }
            OutlinedTextField(
                value = postText.value,
                onValueChange = { postText.value = it },
                label = { Text("Текст записи") },
                modifier = Modifier.fillMaxWidth(),
            )
            FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                TextButton(onClick = { showTaskPicker.value = true }) { Text("Задача") }
                TextButton(onClick = { pickPhoto.launch("image/*") }) { Text("Фото") }
                // Text, task and photo are cleared as soon as createPost is called, without
                // waiting for its result. The button is disabled while state.isUploading is set.
                Button(
                    onClick = {
                        vm.createPost(diary.id, postText.value, selectedTask.value?.id, imageBytes.value)
                        postText.value = ""; selectedTask.value = null; imageBytes.value = null
                    },
                    enabled = !state.isUploading,
                ) { Text("Опубликовать") }
                // Chat sends the text and task but leaves imageBytes alone, so an attached photo
                // stays for the next post.
                OutlinedButton(
                    onClick = {
                        vm.sendChat(diary.id, postText.value, selectedTask.value?.id)
                        postText.value = ""; selectedTask.value = null
                    },
                    enabled = !state.isSuggestingAi,
                ) { Text("Спросить ИИ") }
            }
        }
    }

    // The picker lists the planner's tasks. Closing it keeps whatever selection the row clicks
    // made.
    if (showTaskPicker.value) {
        AlertDialog(
            onDismissRequest = { showTaskPicker.value = false },
            title = { Text("Выберите задачу") },
            text = {
                LazyColumn {
                    items(tasks, key = { it.id }) { task ->
                        val isSelected = selectedTask.value?.id == task.id
                        // isSelected is compared against selectedTask, so the tick follows the
                        // composer's current choice. The click handler comes from TaskSelectClick.
                        Row(
                            Modifier.fillMaxWidth()
                                .clickable(onClick = TaskSelectClick(isSelected, task, vm, selectedTask, showTaskPicker, postText))
                                .padding(vertical = 10.dp),
                        ) {
                            Text(task.title, Modifier.weight(1f))
                            if (isSelected) Text("✓")
                        }
                    }
                }
            },
            confirmButton = { TextButton(onClick = { showTaskPicker.value = false }) { Text("Закрыть") } },
        )
    }

    // Saving calls vm and closes the dialog. Dismissing drops the edited text.
    editPost.value?.let { post ->
        TextEditDialog("Изменить запись", post.content, onDismiss = { editPost.value = null }) { text ->
            vm.updatePost(diary.id, post.id, text)
            editPost.value = null
        }
    }
    // Same flow as the post editor, for a goal node's content.
    editNode.value?.let { node ->
        TextEditDialog("Изменить шаг", node.content, onDismiss = { editNode.value = null }) { text ->
            vm.updateNodeContent(diary.id, node.id, text)
            editNode.value = null
        }
    }
}

/** Nodes in tree order with their depth; a node whose parent is not loaded counts as a root. */
private fun goalTree(nodes: List<GoalNodeDto>): List<Pair<GoalNodeDto, Int>> {
    // ids lets nodes whose parent is not in the list be treated as roots.
    val ids = nodes.map { it.id }.toSet()
    val out = mutableListOf<Pair<GoalNodeDto, Int>>()
    fun visit(node: GoalNodeDto, depth: Int) {
        out += node to depth
        // Children keep their order from nodes. Each visit scans the whole list, so the work grows
        // with the square of the node count.
        nodes.filter { it.parentId == node.id }.forEach { visit(it, depth + 1) }
    }
    // Example: A (no parent), B (parent A), C (parent B) and D (parent X, not loaded) give A at 0,
    // B at 1, C at 2, then D at 0.
    nodes.filter { it.parentId == null || it.parentId !in ids }.forEach { visit(it, 0) }
    return out
}

/**
 * One goal node: a done checkbox, its text and buttons to edit, add a child, generate children or
 * delete.
 */
@Composable
private fun GoalNodeItem(
    vm: DiaryViewModel,
    state: DiaryState,
    goalId: String,
    node: GoalNodeDto,
    depth: Int,
    editNode: MutableState<GoalNodeDto?>,
) {
    // The indent is 16 dp per level; depth 2 gives 32 dp.
    Column(Modifier.fillMaxWidth().padding(start = (depth * 16).dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The checkbox shows node.done and only passes the new value to vm; it has no local
            // state.
            Checkbox(checked = node.done, onCheckedChange = { vm.toggleNodeDone(goalId, node.id, it) })
            Text(
                node.content,
                modifier = Modifier.weight(1f),
                fontFamily = serifFont,
                textDecoration = if (node.done) TextDecoration.LineThrough else null,
            )
            // Both the spinner and the disabled Generate button follow state.generatingNodeId.
            // Only the node being generated shows progress, and the other nodes keep their button.
            if (state.generatingNodeId == node.id) CircularProgressIndicator(Modifier.size(18.dp))
        }
        FlowRow {
            TextButton(onClick = { editNode.value = node }) { Text("Изменить") }
            TextButton(onClick = { vm.createChild(goalId, node.id) }) { Text("Добавить шаг") }
            TextButton(onClick = { vm.generateChildren(goalId, node.id) }, enabled = state.generatingNodeId != node.id) {
                Text("Сгенерировать")
            }
            TextButton(onClick = { vm.deleteNode(goalId, node.id) }) { Text("Удалить шаг") }
        }
    }
}

/**
 * A post is styled by role. "user" gets the light background; any other role gets the tinted one
 * and a small label.
 */
@Composable
private fun PostItem(
    vm: DiaryViewModel,
    state: DiaryState,
    diaryId: String,
    post: DiaryPostDto,
    editPost: MutableState<DiaryPostDto?>,
    onReplacePhoto: () -> Unit,
) {
    Column(
        Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(if (post.role == "user") Color(0xFFEFEEE9) else Color(0xFFE3F6F3))
            .padding(12.dp),
    ) {
        if (post.role != "user") Text("ИИ", fontSize = 11.sp, color = Color(0x80000000))
        post.taskTitle?.let { Text("Задача: $it", fontSize = 12.sp, color = Color(0x80000000)) }
        if (post.content.isNotBlank()) Text(post.content, fontFamily = serifFont)
        // fileUrl is appended to the base URL with its trailing slash trimmed. For example, base
        // "host/" and url "/f.jpg" give "host/f.jpg".
        post.fileUrl?.let { url ->
            AsyncImage(
                model = NetworkModule.baseUrl().trimEnd('/') + url,
                contentDescription = "Фото",
                modifier = Modifier.fillMaxWidth().heightIn(max = 240.dp).padding(top = 6.dp),
            )
            FlowRow {
                // Rotation passes -90 or 90 together with the current url. isRotatingPhoto is a
                // single flag, so every post's rotate buttons are disabled while any rotation
                // runs.
                TextButton(onClick = { vm.rotatePhoto(diaryId, post.id, url, -90) }, enabled = !state.isRotatingPhoto) {
                    Text("Повернуть влево")
                }
                TextButton(onClick = { vm.rotatePhoto(diaryId, post.id, url, 90) }, enabled = !state.isRotatingPhoto) {
                    Text("Повернуть вправо")
                }
                // Replacement goes through the caller's launcher instead of a launcher owned by
                // this item.
                TextButton(onClick = onReplacePhoto) { Text("Заменить фото") }
                if (state.isRotatingPhoto) CircularProgressIndicator(Modifier.size(18.dp))
            }
        }
        FlowRow {
            TextButton(onClick = { editPost.value = post }) { Text("Изменить запись") }
            // Deleting a post calls vm at once, with no confirmation dialog.
            TextButton(onClick = { vm.deletePost(diaryId, post.id) }) { Text("Удалить запись") }
        }
    }
}

@Composable
private fun TextEditDialog(title: String, initial: String, onDismiss: () -> Unit, onSave: (String) -> Unit) {
    // remember is keyed by initial, so reusing the dialog for different text resets the field.
    // Save passes the text on as it is, even if it is unchanged or blank.
    var text by remember(initial) { mutableStateOf(initial) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { OutlinedTextField(value = text, onValueChange = { text = it }, modifier = Modifier.fillMaxWidth()) },
        confirmButton = { TextButton(onClick = { onSave(text) }) { Text("Сохранить") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Отмена") } },
    )
}
