/*
 * Renders the planner: a top bar, a month calendar, rows of habit, tag and backlog-list chips, and
 * the scrolling task sections, with the tags panel, tag chat, focus, assistant, quotes and
 * achievements drawn over it when their flags are set. PlannerScreen splits the view model's tasks
 * into inbox, today, tomorrow, week and done. It keeps drag and chat state in remembered holders
 * and hands them down to PlannerSectionsContent and each task row. Section headers and calendar
 * days write their positions into the shared sectionZones and dayZones maps as they are laid out.
 * The hovered-day derivation and handleDrop compare those maps with the finger position kept in
 * dragAbsX/dragAbsY. Task rows turn swipes, taps and long-press drags into view-model calls
 * through small action objects, and checklists and the tag chat dictate through
 * rememberSpeechInput.
 */
package ru.alrero.plnb.feature.planner.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaRecorder
import android.os.Bundle
import android.os.Environment
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FormatQuote
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Sell
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.core.content.ContextCompat
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.alrero.plnb.core.data.BACKLOG_LIST_COLORS
import ru.alrero.plnb.core.network.BacklogListDto
import ru.alrero.plnb.core.network.ChecklistItemDto
import ru.alrero.plnb.core.network.HabitDto
import ru.alrero.plnb.core.network.Message
import ru.alrero.plnb.core.network.TagSuggestionsDto
import ru.alrero.plnb.core.network.TaskDto
import ru.alrero.plnb.core.network.UserTagDto
import ru.alrero.plnb.core.usage.AppUsage
import ru.alrero.plnb.feature.diary.ui.serifFont
import ru.alrero.plnb.ui.theme.plMuted
import ru.alrero.plnb.ui.theme.plText
import java.io.File
import java.time.LocalDate
import kotlin.math.roundToInt

// ── Names the calendar and the section headers read ──────────────────────────

/** Month names in the nominative, indexed by monthValue - 1. */
internal val MONTHS_RU_FULL = listOf(
    "Январь", "Февраль", "Март", "Апрель", "Май", "Июнь",
    "Июль", "Август", "Сентябрь", "Октябрь", "Ноябрь", "Декабрь",
)

/** Weekday labels from Monday; indexes 5 and 6 are the weekend. */
internal val DAY_HEADERS = listOf("ПН", "ВТ", "СР", "ЧТ", "ПТ", "СБ", "ВС")

internal val weekendRed = Color(0xFFBE1E2D)

internal val brushToday = Brush.horizontalGradient(listOf(Color(0xFF0BCCBA), Color(0xFF2563EB)))

internal val brushTomorrow = Brush.horizontalGradient(listOf(Color(0xFFF59E0B), Color(0xFFEF4444)))

/**
 * Besides the screen and every full-screen panel, this is painted under each task row, so the
 * swipe buttons behind a row show only where the row has slid aside.
 */
private val plannerBg = Color(0xFFEFEEE9)

/**
 * Indexed by DayOfWeek.value - 1, which LocalDate numbers 1 (Monday) to 7 (Sunday).
 */
private val WEEKDAY_SHORT = listOf("Пн", "Вт", "Ср", "Чт", "Пт", "Сб", "Вс")

/** A hex colour from the server, grey when it does not parse. */
internal fun hexColor(hex: String?): Color =
    runCatching { Color(android.graphics.Color.parseColor(hex)) }.getOrDefault(Color(0xFF7B838F))

/** "Сегодня", "Завтра" or a weekday with the date, e.g. "Пт 16.05". */
internal fun dayChipLabel(jd: Int, todayJd: Int): String = when (jd) {
    // jd is an epoch day, as LocalDate.ofEpochDay reads it. Only today and the next day get words;
    // every other day, past ones included, gets the weekday-and-date form.
    todayJd -> "Сегодня"
    todayJd + 1 -> "Завтра"
    else -> LocalDate.ofEpochDay(jd.toLong()).let {
        "%s %02d.%02d".format(WEEKDAY_SHORT[it.dayOfWeek.value - 1], it.dayOfMonth, it.monthValue)
    }
}

/** "14:30" → 870; anything else → null (no time). */
internal fun parseMinuteOfDay(text: String): Int? {
    // One or two hour digits, a colon or a dot, then exactly two minute digits, spaces allowed
    // around: "9.05" and " 14:30 " match, while "14:5" and "14-30" return null here.
    val m = Regex("^\\s*(\\d{1,2})[:.](\\d{2})\\s*$").find(text) ?: return null
    val h = m.groupValues[1].toInt(); val mm = m.groupValues[2].toInt()
    // The ranges are checked after the match: "25:00" and "12:60" pass the pattern but give null,
    // while "9.05" gives 9 * 60 + 5 = 545.
    return if (h in 0..23 && mm in 0..59) h * 60 + mm else null
}

// ── Screen ───────────────────────────────────────────────────────────────────

/**
 * The planner: calendar, habits, tags, backlog lists and the task sections, with the quotes,
 * achievements, tag chat, focus and voice-assistant overlays on top.
 */
@Composable
fun PlannerScreen(
    vm: PlannerViewModel = hiltViewModel(),
    openInboxInlineTrigger: Int = 0,
    onMakeRecurring: (String) -> Unit = {},
    onOpenSettings: () -> Unit = {},
) {
    // The State object itself goes to PlannerSectionsContent and the rows, which read it at their
    // own recomposition; s is this pass's snapshot, used for the splits below.
    val state = vm.state.collectAsState()
    val s = state.value
    val lazyListState = rememberLazyListState()
    // Written by the section headers and the week-day drop zones as they are laid out, under keys
    // such as "inbox" and "done" or a "wday_" prefix. It is a plain map, read at drop and hover
    // time rather than observed.
    val sectionZones = remember { HashMap<String, SectionZone>() }
    // Calendar day bounds in root coordinates, keyed by epoch day and filled through
    // TopBarCalendar's onDayBounds.
    val dayZones = remember { HashMap<Int, Rect>() }
    val chatScope = rememberCoroutineScope()
    val diaryDragId = remember { mutableStateOf<String?>(null) }
    // Names the section whose inline new-task row is open; the inbox header's + and the external
    // trigger both set it to "inbox".
    val inlineNewSection = remember { mutableStateOf<String?>(null) }
    val focusTask = remember { mutableStateOf<TaskDto?>(null) }
    // Chat history per tag name, kept for the screen's lifetime, so reopening a tag shows the last
    // messages until the server history replaces them.
    val tagChats = remember { mutableStateMapOf<String, List<ChatMsg>>() }
    val chatTag = remember { mutableStateOf<String?>(null) }
    val chatDiaryId = remember { mutableStateOf<String?>(null) }
    val tagSuggestions = remember { mutableStateOf(emptyList<String>()) }
    val chatLoading = remember { mutableStateOf(false) }
    // Set from each TaskRow's onEditingChanged (through PlannerEditingChanged) while that row's
    // editing panel is open.
    val anyTaskEditingByTask = remember { mutableStateOf(false) }
    val showDone = remember { mutableStateOf(false) }
    // Holds the task while a long-press drag is under way. dragAbsX/dragAbsY track the finger in
    // root coordinates, starting from the row origin plus the press point as reported by TaskRow.
    val draggedTask = remember { mutableStateOf<TaskDto?>(null) }
    val dragAbsX = remember { mutableStateOf(0f) }
    val dragAbsY = remember { mutableStateOf(0f) }
    val density = LocalDensity.current
    var showQuotes by remember { mutableStateOf(false) }
    var showAchievements by remember { mutableStateOf(false) }
    var showAiChat by remember { mutableStateOf(false) }
    var showTags by remember { mutableStateOf(false) }
    var showSearch by remember { mutableStateOf(false) }
    // Non-null only while the quote-of-the-day dialog is open.
    var dailyQuote by remember { mutableStateOf<DailyQuote?>(null) }

    // ── Sections ──
    val todayJd = TODAY_JD
    // Example: with tomorrowJd = 100 and endWeekJd = 103, weekDays is [101, 102, 103]. endWeekJd
    // is six days after WEEK_START_JD, plus seven for each step of weekOffset. The range is empty
    // when tomorrowJd + 1 > endWeekJd.
    val tomorrowJd = todayJd + 1
    val endWeekJd = WEEK_START_JD + 6 + 7 * s.weekOffset
    val weekDays = ((tomorrowJd + 1)..endWeekJd).toList()
    // Deleted tasks are dropped from every section, done included.
    val live = s.tasks.filter { !it.deleted }
    // Archived tasks count as finished, as in the tag chat's task summary.
    val doneTasks = live.filter { it.done || it.archived }
    val open = live.filter { !it.done && !it.archived }
    // The inbox holds open tasks with no day, narrowed to the selected backlog list when there is
    // one; tasks of other lists are only hidden, not moved.
    val inboxTasks = open.filter { it.day == null && (s.selectedBacklogList == null || it.listName == s.selectedBacklogList) }
    // Overdue open tasks fall into today, because any day up to todayJd matches.
    val todayTasks = open.filter { it.day != null && it.day <= todayJd }
    // Tomorrow takes the exact day only.
    val tomorrowTasks = open.filter { it.day == tomorrowJd }
    // The week takes every later day, even past endWeekJd, sorted so its rows run by date.
    val weekTasks = open.filter { it.day != null && it.day > tomorrowJd }.sortedBy { it.day }
    // Recurring tasks are matched to rows by title, so every task with a recurring task's title
    // gets the recurring mark.
    val recurringTitles = s.recurringTasks.map { it.title }.toSet()

    // Zones whose rows are gone must not catch a drop.
    if (inboxTasks.isEmpty() && inlineNewSection.value != "inbox") sectionZones.remove("inbox")
    if (doneTasks.isEmpty()) sectionZones.remove("done")
    // Week-day zones are drawn only during a drag, so their entries are cleared once it ends, and
    // the zones add them again on the next drag.
    if (draggedTask.value == null) sectionZones.keys.removeAll { it.startsWith("wday_") }

    // The calendar day or week-day zone under the finger while a task is dragged.
    val hoveredJd by remember {
        derivedStateOf {
            // Stays null while nothing is dragged, so no day lights up.
            if (draggedTask.value == null) null else {
                val p = Offset(dragAbsX.value, dragAbsY.value)
                // A "wday_" zone catches the finger from its top down to 44 dp below, the height
                // WeekDayDropZone is laid out with. At density 2.5 that is 110 px, so a zone with
                // top 500 takes y in [500, 610).
                val zoneH = with(density) { 44.dp.toPx() }
                // A calendar day that contains the point wins over any week-day zone.
                dayZones.entries.firstOrNull { it.value.contains(p) }?.key
                    ?: sectionZones.entries.firstOrNull {
                        it.key.startsWith("wday_") && p.y >= it.value.top && p.y < it.value.top + zoneH
                    }?.value?.jd
            }
        }
    }

    // ── Effects ──
    LaunchedEffect(openInboxInlineTrigger) {
        // The trigger works as a counter: each new value reruns the effect, and the initial 0 does
        // nothing. The effect opens the inbox's inline row and scrolls to the first item, where
        // the inbox header sits.
        if (openInboxInlineTrigger > 0) {
            inlineNewSection.value = "inbox"
            lazyListState.animateScrollToItem(0)
        }
    }
    LaunchedEffect(s.scrollInboxSignal) {
        // The same counter pattern for the view model's signal; only positive values scroll.
        if (s.scrollInboxSignal > 0) lazyListState.animateScrollToItem(0)
    }
    // The list keeps its first row by key, so an inbox section that appears (a load, a list filter
    // cleared) would sit above it, out of sight.
    val hasInbox = inboxTasks.isNotEmpty()
    LaunchedEffect(hasInbox) {
        // Keyed on the boolean, so it runs only when the inbox switches between empty and not
        // empty, not on every change to the task list.
        if (hasInbox) lazyListState.scrollToItem(0)
    }
    val lifecycleOwner = LocalLifecycleOwner.current
    val ctx = LocalContext.current
    DisposableEffect(lifecycleOwner) {
        // The observer is registered on the current lifecycle owner; a new owner disposes this
        // effect and registers again.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME && AppUsage.hasPermission(ctx)) {
                // App-bound habits get today's measured minutes whenever the planner comes back.
                vm.state.value.habits
                    .filter { it.habitKind == "app" && !it.appPackage.isNullOrBlank() }
                    .forEach { vm.reportHabitUsage(it.id, TODAY_JD, AppUsage.todayMinutes(ctx, it.appPackage!!)) }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Returned as this effect's dispose result, built from the owner and the observer added
        // just above.
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }

    Box(Modifier.fillMaxSize().background(plannerBg)) {
        Column(Modifier.fillMaxSize()) {
            // onDailyQuote loads page 0 with today's epoch day as the seed and shows its first
            // quote; a failed load or an empty page leaves the dialog closed.
            PlannerTopBar(
                score = s.stats?.score ?: 0,
                onQuotes = { showQuotes = true },
                onAchievements = { showAchievements = true },
                onDailyQuote = {
                    chatScope.launch {
                        // The day number is the seed, so the quote stays the same all day.
                        runCatching { loadQuotesPage(vm, todayJd.toLong(), 0) }.getOrNull()
                            ?.quotes?.firstOrNull()
                            ?.let { dailyQuote = DailyQuote(it.text, it.author) }
                    }
                },
                onAiChat = { showAiChat = true },
                onTags = { showTags = true },
                onSearch = { showSearch = !showSearch },
                onSettings = onOpenSettings,
            )
            val today = LocalDate.ofEpochDay(todayJd.toLong())
            val firstOfMonth = today.withDayOfMonth(1)
            // Column of the 1st in a Monday-first grid: a month that starts on a Wednesday gets
            // offset 2.
            val offset = firstOfMonth.dayOfWeek.value - 1
            // rows is the ceiling of (offset + days) / 7: offset 2 with 31 days gives (2 + 31 + 6)
            // / 7 = 5 week rows.
            TopBarCalendar(
                today = today,
                rows = (offset + today.lengthOfMonth() + 6) / 7,
                offset = offset,
                currentDay = today.dayOfMonth,
                daysInMonth = today.lengthOfMonth(),
                hoveredDayJd = hoveredJd,
                onDayBounds = { jd, r -> dayZones[jd] = r },
            )
            // The search box is part of the column, so while it is open it pushes the sections
            // down rather than covering them.
            if (showSearch) SearchBox(vm, chatScope, todayJd)
            // Only today's entry of the per-day habit states goes down; a day with no entry
            // becomes an empty map.
            HabitsRow(s.habits, s.habitStates[todayJd].orEmpty()) { vm.toggleHabitToday(it) }
            ActiveTagsRow(
                tags = s.userTags,
                onOpen = ChatOpener(tagChats, chatScope, chatTag, chatDiaryId, tagSuggestions, chatLoading, vm),
                onReorder = { vm.reorderTags(it) },
            )
            BacklogListsRow(
                lists = s.backlogLists,
                selected = s.selectedBacklogList,
                onSelect = { vm.selectBacklogList(it) },
                onAdd = { vm.addBacklogList(it) },
                onDelete = { vm.deleteBacklogList(it) },
            )
            // weight(1f) gives the sections the height left under the bars above, so only the list
            // scrolls.
            Box(Modifier.weight(1f).fillMaxWidth()) {
                // All holders are passed by reference: the sections and rows write into them, and
                // the overlays below read them.
                PlannerSectionsContent(
                    lazyListState, inboxTasks, sectionZones, todayJd, vm, recurringTitles, state,
                    chatScope, dayZones, onMakeRecurring, todayTasks, tomorrowTasks, tomorrowJd,
                    weekTasks, endWeekJd, weekDays, hoveredJd, doneTasks, diaryDragId,
                    inlineNewSection, focusTask, tagChats, chatTag, chatDiaryId, tagSuggestions,
                    chatLoading, draggedTask, dragAbsX, dragAbsY, anyTaskEditingByTask, showDone,
                    density,
                )
            }
        }

        // ── Overlays ──
        if (showTags) TagsPanel(vm, s.userTags, s.tagSetupSuggest, s.tagSetupLoading) { showTags = false }
        // The tag chat covers the column while chatTag is set; closing clears only the tag, so
        // tagChats keeps the history.
        chatTag.value?.let { tag ->
            TagChatPanel(tag, vm, tagChats, chatScope, chatDiaryId, tagSuggestions, chatLoading) {
                chatTag.value = null
            }
        }
        // Completing from focus uses the same toggle action as the row's checkbox.
        focusTask.value?.let { t ->
            FocusOverlay(t, onComplete = ToggleTaskAction(vm, t)) { focusTask.value = null }
        }
        if (showAiChat) AiChatOverlay(vm) { showAiChat = false }
        // QuotesScreen and AchievementsScreen are always composed and take their visibility as an
        // argument, unlike the overlays above, which are composed only while shown.
        QuotesScreen(
            showQuotes, { showQuotes = false },
            { seed, page -> loadQuotesPage(vm, seed, page) },
            { loadFavoriteQuotes(vm) },
            { q, fav -> toggleQuoteFavorite(vm, q, fav) },
        )
        AchievementsScreen(showAchievements, s.stats, { vm.loadStats() }, { showAchievements = false })
        dailyQuote?.let { q ->
            Dialog(onDismissRequest = { dailyQuote = null }) {
                // Called inside the dialog content, before the quote card.
                DialogBlurBehind()
                QuoteModalContent(q) { dailyQuote = null }
            }
        }
    }
}

// ── Drop and chat glue ───────────────────────────────────────────────────────

/**
 * Resolves a released drag: a calendar day under the finger wins; otherwise the nearest section
 * header above the finger decides — inbox returns the task to the backlog, done completes it, any
 * other section moves it to the section's day.
 */
internal fun handleDrop(
    dayZones: HashMap<Int, Rect>,
    vm: PlannerViewModel,
    sectionZones: HashMap<String, SectionZone>,
    dragAbsX: MutableState<Float>,
    dragAbsY: MutableState<Float>,
    draggedTask: MutableState<TaskDto?>,
    task: TaskDto,
) {
    // The point is read first. Clearing draggedTask also drops the week-day zones on the next
    // recomposition, but this drop still sees the current maps.
    val p = Offset(dragAbsX.value, dragAbsY.value)
    draggedTask.value = null
    // Calendar days are checked first, so a drop on the top calendar wins over whatever section
    // lies under the finger.
    val dayJd = dayZones.entries.firstOrNull { it.value.contains(p) }?.key
    if (dayJd != null) {
        // Dropping a task on the day it already has makes no call.
        if (task.day != dayJd) vm.assignToDay(task.id, dayJd)
        return
    }
    // The zone is the one whose top is the lowest at or above the finger. With inbox at y=200,
    // today at 600 and done at 1500, a drop at y=900 picks today. A drop above every header does
    // nothing.
    val zone = sectionZones.entries.filter { it.value.top <= p.y }.maxByOrNull { it.value.top } ?: return
    val jd = zone.value.jd
    // The done zone completes only open tasks. A zone without a day (the inbox) unschedules a
    // dated task. Any other zone reschedules when its day differs, and leaves the task alone when
    // the day is the same.
    when {
        zone.key == "done" -> if (!task.done) vm.toggleTask(task.id)
        jd == null -> if (task.day != null) vm.returnToBacklog(task.id)
        jd != task.day -> vm.assignToDay(task.id, jd)
    }
}

/** Opens a tag's chat: the server history of the tag's diary, and its setup suggestions. */
internal fun openTagChat(
    tagChats: SnapshotStateMap<String, List<ChatMsg>>,
    chatScope: CoroutineScope,
    chatTag: MutableState<String?>,
    chatDiaryId: MutableState<String?>,
    tagSuggestions: MutableState<List<String>>,
    chatLoading: MutableState<Boolean>,
    vm: PlannerViewModel,
    tag: String,
) {
    // The panel opens at once in a loading state with no suggestions. The old diary id is cleared
    // so that sends made before the load ends do not carry another tag's diary.
    chatTag.value = tag
    chatDiaryId.value = null
    tagSuggestions.value = emptyList()
    chatLoading.value = true
    // Setup suggestions are requested through the view model, apart from the history load below.
    vm.loadTagSetupSuggest(tag)
    chatScope.launch {
        // When the server answers, both the diary id and the tag's history are replaced, not
        // merged, and only then does loading end.
        val (diaryId, msgs) = vm.openTagServer(tag)
        chatDiaryId.value = diaryId
        tagChats[tag] = msgs
        chatLoading.value = false
    }
}

// ── Top bar ──────────────────────────────────────────────────────────────────

@Composable
private fun PlannerTopBar(
    score: Int,
    onQuotes: () -> Unit,
    onAchievements: () -> Unit,
    onDailyQuote: () -> Unit,
    onAiChat: () -> Unit,
    onTags: () -> Unit,
    onSearch: () -> Unit,
    onSettings: () -> Unit,
) {
    // The spacer after the daily-quote button pushes the assistant, tags, search and settings
    // buttons to the right edge.
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // These two custom-drawn icons get a clickable box and a content description by hand,
        // since they are not Icon composables that take one.
        Box(
            Modifier.size(40.dp).clickable(onClick = onQuotes).semantics { contentDescription = "Цитаты" },
            contentAlignment = Alignment.Center,
        ) { KeysIcon(22.dp) }
        Box(
            Modifier.size(40.dp).clickable(onClick = onAchievements).semantics { contentDescription = "Достижения" },
            contentAlignment = Alignment.Center,
        ) { MedalIcon(rankLevel(score), 24.dp) }
        IconButton(onClick = onDailyQuote) { Icon(Icons.Filled.FormatQuote, contentDescription = "Цитата дня") }
        Spacer(Modifier.weight(1f))
        IconButton(onClick = onAiChat) { Icon(Icons.Filled.Mic, contentDescription = "ИИ-ассистент") }
        IconButton(onClick = onTags) { Icon(Icons.Filled.Sell, contentDescription = "Теги") }
        IconButton(onClick = onSearch) { Icon(Icons.Filled.Search, contentDescription = "Поиск") }
        IconButton(onClick = onSettings) { Icon(Icons.Filled.Settings, contentDescription = "Настройки") }
    }
}

/**
 * A selected chip draws its border in its colour with a 15% alpha fill of it; an unselected chip
 * gets a faint border. The text colour stays plText either way.
 */
@Composable
private fun PlannerChip(text: String, selected: Boolean = false, color: Color = plText, onClick: () -> Unit) {
    Box(
        Modifier
            .padding(end = 6.dp)
            .border(1.dp, if (selected) color else Color(0x33000000), RoundedCornerShape(14.dp))
            .background(if (selected) color.copy(alpha = 0.15f) else Color.Transparent, RoundedCornerShape(14.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 4.dp),
    ) { Text(text, fontSize = 12.sp, color = plText, fontFamily = serifFont, maxLines = 1) }
}

@Composable
private fun SearchBox(vm: PlannerViewModel, scope: CoroutineScope, todayJd: Int) {
    // Lives only while the box is shown, so closing the search drops the query and the results.
    var query by remember { mutableStateOf("") }
    // null means no search has run yet, which hides the result line; an empty list shows "Ничего
    // не найдено".
    var results by remember { mutableStateOf<List<TaskDto>?>(null) }
    // Launches the search in the passed scope; any failure shows as no results. It ends in Unit so
    // the same lambda serves as both TextButton's onClick and the keyboard action.
    val run = { scope.launch { results = runCatching { searchTasks(vm, query) }.getOrDefault(emptyList()) }; Unit }
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                query, { query = it }, label = { Text("Поиск задач") }, singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { run() }),
                modifier = Modifier.weight(1f),
            )
            TextButton(onClick = run) { Text("Найти") }
        }
        results?.let { found ->
            Text(if (found.isEmpty()) "Ничего не найдено" else "Найдено: ${found.size}", fontSize = 12.sp, color = plMuted)
            // At most eight hits are listed, while the count line gives the full number.
            found.take(8).forEach { t ->
                Text(
                    t.title + (t.day?.let { " · " + dayChipLabel(it, todayJd) } ?: "") + if (t.done) " ✓" else "",
                    fontSize = 13.sp, color = plText, fontFamily = serifFont, maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

@Composable
private fun HabitsRow(habits: List<HabitDto>, todayStates: Map<String, Boolean>, onTick: (HabitDto) -> Unit) {
    // Returns before drawing a row, so no empty strip is left when there are no habits.
    if (habits.isEmpty()) return
    Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 2.dp)) {
        habits.forEach { h ->
            val done = h.doneToday || todayStates[h.id] == true
            // Progress shows only for habits with a target above one, e.g. target 3 with 1 done
            // adds " 1/3".
            val count = if (h.targetCount > 1) " ${h.doneCount}/${h.targetCount}" else ""
            val minutes = if (h.habitKind == "app") " · ${h.usageMinutes} мин" else ""
            // Every tap goes to onTick whatever the chip shows, so the view model's toggle decides
            // between ticking and unticking.
            PlannerChip((if (done) "✓ " else "") + h.title + count + minutes, selected = done, color = hexColor(h.color)) { onTick(h) }
        }
    }
}

@Composable
private fun ActiveTagsRow(tags: List<UserTagDto>, onOpen: (String) -> Unit, onReorder: (List<String>) -> Unit) {
    if (tags.isEmpty()) return
    // Each chip's bounds in root coordinates, keyed by tag name and rewritten on every layout; the
    // drag gesture gets them with the other drag holders.
    val chipRects = remember { mutableStateMapOf<String, Rect>() }
    val dragging = remember { mutableStateOf<String?>(null) }
    val dragFinger = remember { mutableStateOf(Offset.Zero) }
    val dragOffset = remember { mutableStateOf(Offset.Zero) }
    // The gesture is keyed only on the tag name, so rememberUpdatedState lets it see the current
    // name list and callback without restarting when the tags change.
    val namesState = rememberUpdatedState(tags.map { it.name })
    val reorder by rememberUpdatedState(onReorder)
    Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 2.dp)) {
        tags.forEach { tag ->
            val lifted = dragging.value == tag.name
            Box(
                Modifier
                    .onGloballyPositioned { chipRects[tag.name] = it.boundsInRoot() }
                    .offset { if (lifted) IntOffset(dragOffset.value.x.roundToInt(), dragOffset.value.y.roundToInt()) else IntOffset.Zero }
                    .pointerInput(tag.name) {
                        activeTagsRowDragGesture(tag, chipRects, dragging, dragFinger, dragOffset, namesState) { reorder(it) }
                    },
            ) { PlannerChip("#" + tag.name, selected = lifted, color = hexColor(tag.color)) { onOpen(tag.name) } }
        }
    }
}

@Composable
private fun BacklogListsRow(
    lists: List<BacklogListDto>,
    selected: String?,
    onSelect: (String?) -> Unit,
    onAdd: (String) -> Unit,
    onDelete: (String) -> Unit,
) {
    var adding by remember { mutableStateOf(false) }
    var name by remember { mutableStateOf("") }
    Row(
        Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // This chip clears the filter and is selected whenever no list is.
        PlannerChip("Все списки", selected = selected == null) { onSelect(null) }
        lists.forEach { l ->
            PlannerChip(l.name, selected = selected == l.name, color = hexColor(l.color)) { onSelect(if (selected == l.name) null else l.name) }
            // The delete cross shows only next to the selected list. Its click clears the
            // selection before deleting, so the filter is not left on a removed list.
            if (selected == l.name) {
                Text("×", fontSize = 16.sp, color = plMuted, modifier = Modifier
                    .padding(end = 8.dp)
                    .clickable { onSelect(null); onDelete(l.name) }
                    .semantics { contentDescription = "Удалить список ${l.name}" })
            }
        }
        if (adding) {
            OutlinedTextField(
                name, { name = it }, label = { Text("Название списка") }, singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = {
                    if (name.isNotBlank()) onAdd(name.trim()); name = ""; adding = false
                }),
                modifier = Modifier.width(180.dp),
            )
            // The chip, like the keyboard's Done, saves a trimmed non-blank name and then clears
            // and closes the editor; a blank name just closes it.
            PlannerChip("Добавить") { if (name.isNotBlank()) onAdd(name.trim()); name = ""; adding = false }
        } else {
            PlannerChip("+ Список") { adding = true }
        }
    }
}

// ── Section pieces called by PlannerSectionsContent ──────────────────────────

@Composable
internal fun InboxSectionHeader(
    inboxTasks: List<TaskDto>,
    sectionZones: HashMap<String, SectionZone>,
    inlineNewSection: MutableState<String?>,
) {
    // The count is of tasks not done, left out at zero. The header registers "inbox" with no day,
    // which handleDrop reads as a return to the backlog. Both lambdas are remembered against their
    // holders, so the header gets the same callbacks on each pass.
    GradientSectionHeader(
        label = "ВХОДЯЩИЕ", accentColor = SolidColor(Color(0xFF7B838F)),
        meta = inboxTasks.count { !it.done }.let { if (it > 0) "$it" else null },
        onAdd = remember(inlineNewSection) { { inlineNewSection.value = "inbox" } },
        onPositioned = remember(sectionZones) { { y -> sectionZones["inbox"] = SectionZone(null, y) } },
    )
}

/**
 * Header with a gradient accent bar; onPositioned receives the header's top in root coordinates, the
 * value a drop is compared with.
 */
@Composable
internal fun GradientSectionHeader(
    label: String,
    accentColor: Brush,
    meta: String?,
    onAdd: (() -> Unit)?,
    trailing: (@Composable () -> Unit)? = null,
    onPositioned: (Float) -> Unit,
) {
    // onGloballyPositioned comes before the padding, so the y it reports is the row's outer top,
    // with the top padding included.
    Row(
        Modifier
            .fillMaxWidth()
            .onGloballyPositioned { onPositioned(it.positionInRoot().y) }
            .padding(start = 22.dp, end = 12.dp, top = 10.dp, bottom = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(width = 4.dp, height = 16.dp).background(accentColor, RoundedCornerShape(2.dp)))
        Spacer(Modifier.width(10.dp))
        Text(label, fontFamily = serifFont, fontWeight = FontWeight.Bold, fontSize = 12.sp, letterSpacing = 1.sp, color = plText)
        if (meta != null) {
            Spacer(Modifier.width(8.dp))
            Text(meta, fontFamily = serifFont, fontSize = 12.sp, color = plMuted)
        }
        Spacer(Modifier.weight(1f))
        // The trailing content sits after the spacer, at the right edge, before the + box.
        trailing?.invoke()
        if (onAdd != null) {
            Box(
                Modifier.size(32.dp).clickable(onClick = onAdd).semantics { contentDescription = "Добавить: $label" },
                contentAlignment = Alignment.Center,
            ) { Text("+", fontSize = 20.sp, color = plText) }
        }
    }
}

@Composable
internal fun SolidSectionHeader(label: String, color: Color, meta: String?, onPositioned: (Float) -> Unit) {
    // The same header with a single-colour bar and no add button or trailing content.
    GradientSectionHeader(label, SolidColor(color), meta, null, null, onPositioned)
}

/** "+ задача" in a section header: opens that section's inline new-task row. */
@Composable
internal fun NewTaskLink(onClick: () -> Unit) {
    Text("+ задача", fontFamily = serifFont, fontSize = 12.sp, color = plMuted,
        modifier = Modifier.clickable(onClick = onClick).padding(horizontal = 6.dp, vertical = 6.dp))
}

@Composable
internal fun DoneSectionHeader(
    count: Int,
    show: Boolean,
    onToggle: () -> Unit,
    onPositioned: (Float) -> Unit,
    modifier: Modifier = Modifier,
) {
    // It reports its top like the other headers, and the whole row is the tap target that opens or
    // closes the done list.
    Row(
        modifier
            .fillMaxWidth()
            .onGloballyPositioned { onPositioned(it.positionInRoot().y) }
            .clickable(onClick = onToggle)
            .padding(horizontal = 22.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("ВЫПОЛНЕНО · $count", fontFamily = serifFont, fontWeight = FontWeight.Bold, fontSize = 12.sp,
            letterSpacing = 1.sp, color = plMuted)
        Spacer(Modifier.weight(1f))
        Text(if (show) "▾" else "▸", fontSize = 14.sp, color = plMuted)
    }
}

/** A day of the rest of the week, shown while a task is dragged, so it can be dropped on that day. */
@Composable
internal fun WeekDayDropZone(jd: Int, hoveredJd: Int?, weekTasks: List<TaskDto>, sectionZones: HashMap<String, SectionZone>) {
    // Remembered per map and day, so the positioned callback is not rebuilt on each recomposition;
    // it is handed this zone's top.
    val setter = remember(sectionZones, jd) { DayZoneSetter(sectionZones, jd) }
    val hovered = hoveredJd == jd
    Row(
        Modifier
            .fillMaxWidth()
            .height(44.dp)
            .onGloballyPositioned { setter(it.positionInRoot().y) }
            .padding(horizontal = 22.dp, vertical = 4.dp)
            .background(if (hovered) Color(0xFF0BCCBA) else Color(0x0F000000), RoundedCornerShape(8.dp))
            .padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(dayChipLabel(jd, TODAY_JD), fontFamily = serifFont, fontSize = 13.sp,
            color = if (hovered) Color.White else plText, modifier = Modifier.weight(1f))
        // The number of week tasks already on this day, shown only when above zero.
        val n = weekTasks.count { it.day == jd }
        if (n > 0) Text("$n", fontSize = 12.sp, color = if (hovered) Color.White else plMuted)
    }
}

/** The header of the section the list is scrolled into, pinned over the list once its own row is gone. */
@Composable
internal fun StackedPinnedHeaders(
    listState: LazyListState,
    hasInbox: Boolean,
    undone: Map<String, Int>,
    hasDone: Boolean,
    doneCount: Int,
    showDone: Boolean,
    onToggleDone: () -> Unit,
) {
    val current by remember {
        // derivedStateOf recomposes the pinned header only when the section changes, not on every
        // scrolled pixel.
        derivedStateOf {
            // Maps the first visible key to a section. The "inline_new_" and "spacer_" prefixes
            // are stripped and the text before the first '_' is kept: "spacer_today_2" gives
            // "today", then "sec_today", and "wday_105" gives "sec_week". Keys that are not
            // strings, or have unknown prefixes, give no header.
            val k = listState.layoutInfo.visibleItemsInfo.firstOrNull()?.key as? String
            when (k?.removePrefix("inline_new_")?.removePrefix("spacer_")?.substringBefore('_')) {
                "inbox" -> "sec_inbox"
                "today" -> "sec_today"
                "tomorrow" -> "sec_tomorrow"
                "week", "wday" -> "sec_week"
                "done" -> "sec_done"
                else -> null
            }
        }
    }
    val titles = mapOf(
        "sec_inbox" to "ВХОДЯЩИЕ", "sec_today" to "СЕГОДНЯ", "sec_tomorrow" to "ЗАВТРА",
        "sec_week" to "НА НЕДЕЛЕ", "sec_done" to "ВЫПОЛНЕНО",
    )
    val key = current ?: return
    // No header while the list is on an inbox or done section that has nothing to show.
    if (key == "sec_inbox" && !hasInbox || key == "sec_done" && !hasDone) return
    // Done shows its total count and acts as the toggle; the other sections show their undone
    // count, hidden at zero.
    val hdr = if (key == "sec_done") HdrSec(key, titles.getValue(key), "$doneCount", isDone = true)
    else HdrSec(key, titles.getValue(key), undone[key]?.takeIf { it > 0 }?.toString())
    Row(
        Modifier
            .fillMaxWidth()
            .background(plannerBg)
            .then(if (hdr.isDone) Modifier.clickable(onClick = onToggleDone) else Modifier)
            .padding(horizontal = 22.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(hdr.title, fontFamily = serifFont, fontWeight = FontWeight.Bold, fontSize = 12.sp, letterSpacing = 1.sp,
            color = if (hdr.isDone) plMuted else plText)
        hdr.badge?.let { Text("  $it", fontSize = 12.sp, color = plMuted) }
        Spacer(Modifier.weight(1f))
        if (hdr.isDone) Text(if (showDone) "▾" else "▸", fontSize = 14.sp, color = plMuted)
    }
}

@Composable
internal fun Checkbox19(checked: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    Box(
        modifier
            .size(19.dp)
            .border(1.5.dp, if (checked) Color(0xFF0BCCBA) else Color(0x66000000), RoundedCornerShape(5.dp))
            .background(if (checked) Color(0xFF0BCCBA) else Color.Transparent, RoundedCornerShape(5.dp))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) { if (checked) Text("✓", fontSize = 12.sp, color = Color.White) }
}

/** The inline editor of a new task: Enter or "Добавить" saves, "Отмена" closes. */
@Composable
internal fun InlineNewTaskRow(onSave: (String) -> Unit, onDismiss: () -> Unit) {
    var text by remember { mutableStateOf("") }
    // Saves only non-blank text, trimmed, and clears the field either way, so the row stays open
    // for the next task until "Отмена".
    val save = { if (text.isNotBlank()) onSave(text.trim()); text = "" }
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(
            text, { text = it }, placeholder = { Text("Что сделать?") }, singleLine = true,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { save() }),
            modifier = Modifier.weight(1f),
        )
        TextButton(onClick = save) { Text("Добавить") }
        TextButton(onClick = onDismiss) { Text("Отмена") }
    }
}

@Composable
internal fun PlannerTaskItem(
    task: TaskDto,
    recurringTitles: Set<String>,
    vm: PlannerViewModel,
    chatScope: CoroutineScope,
    dayZones: HashMap<Int, Rect>,
    sectionZones: HashMap<String, SectionZone>,
    onMakeRecurring: (String) -> Unit,
    state: State<PlannerState>,
    focusTask: MutableState<TaskDto?>,
    tagChats: SnapshotStateMap<String, List<ChatMsg>>,
    chatTag: MutableState<String?>,
    chatDiaryId: MutableState<String?>,
    tagSuggestions: MutableState<List<String>>,
    chatLoading: MutableState<Boolean>,
    draggedTask: MutableState<TaskDto?>,
    dragAbsX: MutableState<Float>,
    dragAbsY: MutableState<Float>,
    anyTaskEditingByTask: MutableState<Boolean>,
) {
    // Focus and drag are wired in on top of the shared row. A cancelled drag only clears
    // draggedTask, leaving the task where it was.
    DoneTaskItem(
        task, recurringTitles, TODAY_JD, vm, chatScope, onMakeRecurring, state, tagChats, chatTag, chatDiaryId,
        tagSuggestions, chatLoading, anyTaskEditingByTask,
        onFocus = FocusTask(task, focusTask),
        onDragStart = PlannerDragStart(task, draggedTask, dragAbsX, dragAbsY),
        onDragMove = PlannerDragMove(dragAbsX, dragAbsY),
        onDragEnd = PlannerDragEnd(task, dayZones, vm, sectionZones, dragAbsX, dragAbsY, draggedTask),
        onDragCancel = { draggedTask.value = null },
    )
}

/** A done task's row; PlannerTaskItem adds focus and dragging to the same row. */
@Composable
internal fun DoneTaskItem(
    task: TaskDto,
    recurringTitles: Set<String>,
    todayJd: Int,
    vm: PlannerViewModel,
    chatScope: CoroutineScope,
    onMakeRecurring: (String) -> Unit,
    state: State<PlannerState>,
    tagChats: SnapshotStateMap<String, List<ChatMsg>>,
    chatTag: MutableState<String?>,
    chatDiaryId: MutableState<String?>,
    tagSuggestions: MutableState<List<String>>,
    chatLoading: MutableState<Boolean>,
    anyTaskEditingByTask: MutableState<Boolean>,
    onFocus: (() -> Unit)? = null,
    onDragStart: ((Float, Float) -> Unit)? = null,
    onDragMove: ((Float, Float) -> Unit)? = null,
    onDragEnd: (() -> Unit)? = null,
    onDragCancel: (() -> Unit)? = null,
) {
    // The state value is read here, so this row recomposes on any state change.
    val s = state.value
    // Each callback is an action object built from vm and the task. The checklist comes from the
    // per-task map in state and is null while not loaded.
    TaskRow(
        task = task,
        isRecurring = task.title in recurringTitles,
        todayJd = todayJd,
        userTags = s.userTags,
        checklist = s.checklists[task.id],
        checklistOpen = s.expandedChecklistTaskId == task.id,
        checklistLoading = task.id in s.checklistLoading,
        onToggle = ToggleTaskAction(vm, task),
        onRename = EditTaskTitleAction(vm, task),
        onSetTag = SetTaskTagAction(vm, task),
        onReschedule = RescheduleTaskAction(vm, task),
        onArchive = ArchiveTaskAction(vm, task),
        onUnarchive = UnarchiveTaskAction(vm, task),
        onDelete = DeleteTaskAction(vm, task),
        onFocus = onFocus,
        onMakeRecurring = MakeRecurringAction(onMakeRecurring, task),
        onOpenChat = ChatOpener(tagChats, chatScope, chatTag, chatDiaryId, tagSuggestions, chatLoading, vm),
        onEditingChanged = PlannerEditingChanged(anyTaskEditingByTask),
        onToggleChecklist = ToggleChecklistAction(vm, task),
        onAddChecklistItem = AddChecklistItemAction(vm, task),
        onToggleChecklistItem = ToggleChecklistItemAction(vm, task),
        onEditChecklistItem = EditChecklistItemAction(vm, task),
        onDeleteChecklistItem = DeleteChecklistItemAction(vm, task),
        onGenerateFromTitle = GenerateTitleChecklistAction(vm, task),
        onGenerateFromSpeech = GenerateChecklistAction(vm, task),
        onDragStart = onDragStart,
        onDragMove = onDragMove,
        onDragEnd = onDragEnd,
        onDragCancel = onDragCancel,
    )
}

@Composable
private fun PanelButton(text: String, onClick: () -> Unit) {
    TextButton(onClick = onClick) { Text(text, fontSize = 13.sp) }
}

/**
 * One task: the checkbox, the title (a tap opens the editing panel) and the tag (a tap opens the
 * tag's chat). Swiping left uncovers archive and delete, swiping right focus and "make recurring";
 * a fling to the right completes the task. A long press drags the task (when drag callbacks are
 * given).
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun TaskRow(
    task: TaskDto,
    isRecurring: Boolean,
    todayJd: Int,
    userTags: List<UserTagDto>,
    checklist: List<ChecklistItemDto>?,
    checklistOpen: Boolean,
    checklistLoading: Boolean,
    onToggle: () -> Unit,
    onRename: (String) -> Unit,
    onSetTag: (String, String) -> Unit,
    onReschedule: (Int, Int?, Boolean) -> Unit,
    onArchive: () -> Unit,
    onUnarchive: () -> Unit,
    onDelete: () -> Unit,
    onFocus: (() -> Unit)?,
    onMakeRecurring: () -> Unit,
    onOpenChat: (String) -> Unit,
    onEditingChanged: (Boolean) -> Unit,
    onToggleChecklist: () -> Unit,
    onAddChecklistItem: (String) -> Unit,
    onToggleChecklistItem: (ChecklistItemDto) -> Unit,
    onEditChecklistItem: (String, String) -> Unit,
    onDeleteChecklistItem: (String) -> Unit,
    onGenerateFromTitle: () -> Unit,
    onGenerateFromSpeech: (String) -> Unit,
    onDragStart: ((Float, Float) -> Unit)?,
    onDragMove: ((Float, Float) -> Unit)?,
    onDragEnd: (() -> Unit)?,
    onDragCancel: (() -> Unit)?,
) {
    // Opens the editing panel under the row.
    var expanded by remember { mutableStateOf(false) }
    // The row's horizontal offset in pixels: a negative value uncovers the archive and delete
    // panel, a positive one the focus and recurring panel.
    val swipeX = remember { Animatable(0f) }
    val scope = rememberCoroutineScope()
    // The reveal width: half of it is the snap threshold, and 1.4 times it (224 dp) is the
    // completion fling.
    val revealPx = with(LocalDensity.current) { 160.dp.toPx() }
    // The row's top-left in root coordinates, added to the press point so drag positions share the
    // zones' coordinate space.
    var rowOrigin by remember { mutableStateOf(Offset.Zero) }
    // The gesture blocks below are keyed on task.id and would otherwise keep the first callbacks;
    // these wrappers keep them current.
    val toggle by rememberUpdatedState(onToggle)
    val dragStart by rememberUpdatedState(onDragStart)
    val dragMove by rememberUpdatedState(onDragMove)
    val dragEnd by rememberUpdatedState(onDragEnd)
    val dragCancel by rememberUpdatedState(onDragCancel)
    // Each change of expanded is reported. If the row leaves composition while open, dispose
    // reports false, so the shared editing flag does not stay set.
    DisposableEffect(expanded) {
        onEditingChanged(expanded)
        onDispose { if (expanded) onEditingChanged(false) }
    }

    Column(Modifier.fillMaxWidth()) {
        Box(Modifier.fillMaxWidth()) {
            // The action panels exist only while the row is slid toward them. They lie under the
            // row, whose plannerBg covers them.
            if (swipeX.value < 0f) {
                Row(Modifier.matchParentSize().padding(end = 12.dp), horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically) {
                    PanelButton(if (task.archived) "Из архива" else "В архив") {
                        scope.launch { archiveSwipe(swipeX, task, onUnarchive, onArchive) }
                    }
                    PanelButton("Удалить") { scope.launch { swipeOutAndDelete(swipeX, onDelete) } }
                }
            }
            if (swipeX.value > 0f) {
                Row(Modifier.matchParentSize().padding(start = 12.dp), horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically) {
                    // Focus appears only when onFocus is given, which PlannerTaskItem does and
                    // DoneTaskItem's default does not.
                    if (onFocus != null) PanelButton("Фокус") { scope.launch { settleSwipeRelease(swipeX); onFocus() } }
                    PanelButton("Повторять") { scope.launch { settleSwipeToRest(swipeX); onMakeRecurring() } }
                }
            }
            Row(
                Modifier
                    .offset { IntOffset(swipeX.value.roundToInt(), 0) }
                    .fillMaxWidth()
                    .background(plannerBg)
                    .onGloballyPositioned { rowOrigin = it.positionInRoot() }
                    .pointerInput(task.id) {
                        detectHorizontalDragGestures(
                            onDragEnd = {
                                scope.launch {
                                    // On release the order of checks matters. Past 1.4 × revealPx
                                    // the task flings out and completes. Past half of revealPx
                                    // either way, the panel stays open at the reveal width.
                                    // Otherwise the row settles back. The fling check must come
                                    // first, because it also passes the right-reveal check.
                                    when {
                                        swipeX.value > revealPx * 1.4f -> flingSwipeRight(swipeX) { toggle() }
                                        swipeX.value > revealPx / 2 -> revealSwipeRight(swipeX, revealPx)
                                        swipeX.value < -revealPx / 2 -> revealSwipeLeft(swipeX, revealPx)
                                        else -> settleTaskSwipe(swipeX)
                                    }
                                }
                            },
                            onDragCancel = { scope.launch { settleSwipe(swipeX) } },
                        ) { change, amount ->
                            change.consume()
                            // Each delta is applied with snapTo, launched per event, so the row
                            // follows the finger without animation.
                            scope.launch { swipeX.snapTo(swipeX.value + amount) }
                        }
                    }
                    .then(
                        if (onDragStart == null) Modifier else Modifier.pointerInput(task.id) {
                            // The start position is sent in root coordinates (rowOrigin plus the
                            // press point); moves send only the deltas.
                            detectDragGesturesAfterLongPress(
                                onDragStart = { o -> dragStart?.invoke(rowOrigin.x + o.x, rowOrigin.y + o.y) },
                                onDrag = { change, amount -> change.consume(); dragMove?.invoke(amount.x, amount.y) },
                                onDragEnd = { dragEnd?.invoke() },
                                onDragCancel = { dragCancel?.invoke() },
                            )
                        },
                    )
                    .padding(horizontal = 22.dp, vertical = 7.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // The checkbox calls onToggle directly; only the gesture code needs the updated
                // toggle.
                Checkbox19(task.done, onToggle,
                    Modifier.semantics { contentDescription = "Выполнить: ${task.title}" })
                Column(Modifier.weight(1f)) {
                    Text(
                        task.title,
                        modifier = Modifier.clickable { expanded = !expanded },
                        fontFamily = serifFont, fontSize = 15.sp,
                        color = if (task.done || task.archived) plMuted else plText,
                        textDecoration = if (task.done) TextDecoration.LineThrough else null,
                        overflow = TextOverflow.Ellipsis, maxLines = 2,
                    )
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The tag opens its chat. Its colour comes from the task's colour string,
                        // grey when that does not parse.
                        Text("#" + task.tag, fontSize = 11.sp, color = hexColor(task.color),
                            modifier = Modifier.clickable { onOpenChat(task.tag) })
                        // Parts are joined with " · ": the day when it is not today, the recurring
                        // mark, the checklist count and the archive mark, e.g. "  Завтра · ↺".
                        val meta = listOfNotNull(
                            task.day?.takeIf { it != todayJd }?.let { dayChipLabel(it, todayJd) },
                            "↺".takeIf { isRecurring },
                            "☑ ${task.checklistCount}".takeIf { task.checklistCount > 0 },
                            "в архиве".takeIf { task.archived },
                        )
                        if (meta.isNotEmpty()) Text("  " + meta.joinToString(" · "), fontSize = 11.sp, color = plMuted)
                    }
                }
            }
        }

        if (expanded) {
            Column(Modifier.fillMaxWidth().padding(start = 44.dp, end = 16.dp, bottom = 8.dp)) {
                // Keyed by the title, so a new title from the state resets the field.
                var title by remember(task.title) { mutableStateOf(task.title) }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(title, { title = it }, label = { Text("Название") }, singleLine = true,
                        modifier = Modifier.weight(1f))
                    // Only a non-blank title that differs from the current one after trimming is
                    // sent.
                    PanelButton("Сохранить") { if (title.isNotBlank() && title.trim() != task.title) onRename(title.trim()) }
                }
                if (userTags.isNotEmpty()) {
                    Row(Modifier.horizontalScroll(rememberScrollState()).padding(vertical = 4.dp)) {
                        userTags.forEach { t ->
                            PlannerChip(t.name, selected = t.name == task.tag, color = hexColor(t.color)) { onSetTag(t.name, t.color) }
                        }
                    }
                }
                // Starts on the task's day, or today for an unscheduled task, and keeps the choice
                // while the panel stays open.
                var day by remember { mutableStateOf(task.day ?: todayJd) }
                // The time field and the reminder start empty and off each time the panel opens.
                var time by remember { mutableStateOf("") }
                var notify by remember { mutableStateOf(false) }
                // Chips cover today and the next seven days, eight in all; a task dated further
                // out has no chip selected.
                Row(Modifier.horizontalScroll(rememberScrollState()).padding(vertical = 4.dp)) {
                    (0..7).forEach { i ->
                        val jd = todayJd + i
                        PlannerChip(dayChipLabel(jd, todayJd), selected = day == jd) { day = jd }
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(time, { time = it }, label = { Text("Время ЧЧ:ММ") }, singleLine = true,
                        modifier = Modifier.width(130.dp))
                    Checkbox(notify, { notify = it })
                    Text("Напомнить", fontSize = 13.sp, modifier = Modifier.clickable { notify = !notify })
                }
                FlowRow {
                    // A blank or unparsable time reaches onReschedule as null through
                    // parseMinuteOfDay; the panel then closes.
                    PanelButton("Перенести") { onReschedule(day, parseMinuteOfDay(time), notify); expanded = false }
                    if (onFocus != null) PanelButton("Фокус") { onFocus() }
                    PanelButton("Сделать регулярной") { onMakeRecurring() }
                    PanelButton(if (task.archived) "Из архива" else "В архив") { if (task.archived) onUnarchive() else onArchive() }
                    PanelButton("Удалить") { onDelete() }
                    PanelButton(if (checklistOpen) "Скрыть чек-лист" else "Чек-лист") { onToggleChecklist() }
                    PanelButton("Чат тега") { onOpenChat(task.tag) }
                }
                if (checklistOpen) {
                    ChecklistPanel(
                        checklist, checklistLoading, onAddChecklistItem, onToggleChecklistItem,
                        onEditChecklistItem, onDeleteChecklistItem, onGenerateFromTitle, onGenerateFromSpeech,
                    )
                }
            }
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun ChecklistPanel(
    items: List<ChecklistItemDto>?,
    loading: Boolean,
    onAdd: (String) -> Unit,
    onToggle: (ChecklistItemDto) -> Unit,
    onEdit: (String, String) -> Unit,
    onDelete: (String) -> Unit,
    onGenerateFromTitle: () -> Unit,
    onGenerateFromSpeech: (String) -> Unit,
) {
    var newItem by remember { mutableStateOf("") }
    var listening by remember { mutableStateOf(false) }
    // Dictated text goes to checklist generation. The listening label resets on any result,
    // including the empty one that an error or a refused permission delivers.
    val listen = rememberSpeechInput { text -> listening = false; if (text.isNotBlank()) onGenerateFromSpeech(text) }
    Column(Modifier.fillMaxWidth().padding(top = 4.dp)) {
        if (loading) Text("Загрузка…", fontSize = 12.sp, color = plMuted)
        // A null list (not loaded yet) shows no items, only the add row and the generators.
        items.orEmpty().forEach { item ->
            key(item.id) {
                // Resets to the stored text whenever that text changes.
                var text by remember(item.text) { mutableStateOf(item.text) }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox19(item.done, { onToggle(item) }, Modifier.semantics { contentDescription = "Пункт: ${item.text}" })
                    Spacer(Modifier.width(8.dp))
                    BasicTextField(
                        text, { text = it }, singleLine = true,
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                        keyboardActions = KeyboardActions(onDone = { if (text.isNotBlank()) onEdit(item.id, text.trim()) }),
                        modifier = Modifier.weight(1f).padding(vertical = 6.dp),
                    )
                    // The ✓ shows only while the field differs from the stored text, and it saves
                    // the same way Done does.
                    if (text != item.text) {
                        Text("✓", color = plText, modifier = Modifier.padding(6.dp)
                            .clickable { if (text.isNotBlank()) onEdit(item.id, text.trim()) }
                            .semantics { contentDescription = "Сохранить пункт" })
                    }
                    Text("×", color = plMuted, fontSize = 16.sp, modifier = Modifier.padding(6.dp)
                        .clickable { onDelete(item.id) }
                        .semantics { contentDescription = "Удалить пункт: ${item.text}" })
                }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(newItem, { newItem = it }, label = { Text("Новый пункт") }, singleLine = true,
                modifier = Modifier.weight(1f))
            // Adds a trimmed non-blank item; the field is cleared either way.
            PanelButton("Добавить пункт") { if (newItem.isNotBlank()) onAdd(newItem.trim()); newItem = "" }
        }
        FlowRow {
            PanelButton("Сгенерировать по названию") { onGenerateFromTitle() }
            PanelButton(if (listening) "Слушаю…" else "Надиктовать") { listening = true; listen() }
        }
    }
}

/**
 * Starts one speech recognition (asking for the microphone first) and hands the recognised text,
 * or "" when nothing was heard, to onText.
 */
@Composable
internal fun rememberSpeechInput(onText: (String) -> Unit): () -> Unit {
    val ctx = LocalContext.current
    val deliver by rememberUpdatedState(onText)
    // One recognizer for as long as this stays composed, or null on a device with no recognition
    // service, in which case every call delivers "" at once.
    val sr = remember { if (SpeechRecognizer.isRecognitionAvailable(ctx)) SpeechRecognizer.createSpeechRecognizer(ctx) else null }
    // The listener is set once. Results and errors both go through deliver, which always holds the
    // latest onText. The recognizer is destroyed when this leaves composition.
    DisposableEffect(sr) {
        sr?.setRecognitionListener(object : RecognitionListener {
            override fun onReadyForSpeech(params: Bundle?) {}
            override fun onBeginningOfSpeech() {}
            override fun onRmsChanged(rmsdB: Float) {}
            override fun onBufferReceived(buffer: ByteArray?) {}
            override fun onEndOfSpeech() {}
            override fun onPartialResults(partialResults: Bundle?) {}
            override fun onEvent(eventType: Int, params: Bundle?) {}
            // Any error delivers empty text, so the caller always hears back and can reset its
            // state.
            override fun onError(error: Int) { deliver("") }
            override fun onResults(results: Bundle?) {
                // Only the first, top-ranked result is used; a missing result list gives "".
                deliver(results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull().orEmpty())
            }
        })
        onDispose { sr?.destroy() }
    }
    val start = {
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
            putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            // The recognition language is fixed to Russian.
            putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ru-RU")
        }
        if (sr != null) sr.startListening(intent) else deliver("")
    }
    // When the permission is granted, listening starts; when refused, "" is delivered.
    val permission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { ok ->
        if (ok) start() else deliver("")
    }
    return {
        // With the permission already granted, listening starts at once; otherwise the request is
        // made and the launcher above continues from there.
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) start()
        else permission.launch(Manifest.permission.RECORD_AUDIO)
    }
}

// ── Tags panel ───────────────────────────────────────────────────────────────

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun TagsPanel(
    vm: PlannerViewModel,
    tags: List<UserTagDto>,
    suggest: Map<String, TagSuggestionsDto>,
    suggestLoading: String?,
    onClose: () -> Unit,
) {
    // Form state for a new or edited tag. Tapping a row copies that tag's values in, so a save
    // sends addUserTag under the row's name.
    var name by remember { mutableStateOf("") }
    var color by remember { mutableStateOf(BACKLOG_LIST_COLORS.first()) }
    var keywords by remember { mutableStateOf("") }
    var baseScore by remember { mutableStateOf(0) }
    Column(Modifier.fillMaxSize().background(plannerBg).padding(16.dp).padding(bottom = 100.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Теги", fontFamily = serifFont, fontSize = 18.sp, fontWeight = FontWeight.Bold, color = plText,
                modifier = Modifier.weight(1f))
            PanelButton("Сбросить настроения") { vm.resetTagMoods() }
            PanelButton("Закрыть") { onClose() }
        }
        LazyColumn(Modifier.weight(1f)) {
            // Keyed by tag name, so swipe offsets stay with their tags when the list changes.
            items(tags, key = { it.name }) { t ->
                TagSwipeRow(t, onEdit = {
                    name = t.name; color = t.color; keywords = t.keywords.orEmpty().joinToString(", "); baseScore = t.baseScore
                }, onDelete = { vm.deleteUserTag(t.name) })
                val sg = suggest[t.name]
                // suggestLoading holds at most one tag name, and the loading line shows under that
                // tag.
                if (suggestLoading == t.name) Text("  Подбираю подсказки…", fontSize = 12.sp, color = plMuted)
                if (sg != null && sg.keywords.isNotEmpty()) {
                    FlowRow(Modifier.padding(start = 16.dp)) {
                        // Each suggested keyword can be added, appended to the tag's keywords and
                        // saved with its other values unchanged, or dismissed.
                        sg.keywords.forEach { w ->
                            PlannerChip("+ $w") { vm.addUserTag(t.name, t.color, t.keywords.orEmpty() + w, t.baseScore) }
                            Text("×", color = plMuted, modifier = Modifier.padding(end = 8.dp)
                                .clickable { vm.dismissSuggestedKeyword(t.name, w) }
                                .semantics { contentDescription = "Убрать подсказку $w" })
                        }
                    }
                }
            }
        }
        OutlinedTextField(name, { name = it }, label = { Text("Название тега") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(keywords, { keywords = it }, label = { Text("Ключевые слова через запятую") }, singleLine = true,
            modifier = Modifier.fillMaxWidth())
        Row(Modifier.padding(vertical = 6.dp)) {
            BACKLOG_LIST_COLORS.forEach { c ->
                Box(Modifier.padding(end = 6.dp).size(22.dp).background(hexColor(c), CircleShape)
                    .border(2.dp, if (c == color) plText else Color.Transparent, CircleShape)
                    .clickable { color = c }
                    .semantics { contentDescription = "Цвет $c" })
            }
        }
        Row {
            PanelButton("Сохранить тег") {
                if (name.isNotBlank()) {
                    // Keywords are split on commas, trimmed, and empty ones dropped: "a, ,b" gives
                    // [a, b].
                    vm.addUserTag(name.trim(), color, keywords.split(",").map { it.trim() }.filter { it.isNotEmpty() }, baseScore)
                    // The colour stays as picked for the next tag.
                    name = ""; keywords = ""; baseScore = 0
                }
            }
            PanelButton("Подсказки") { if (name.isNotBlank()) vm.loadTagSetupSuggest(name.trim(), force = true) }
        }
    }
}

/** A tag row: a tap edits it, swiping it out to the left deletes it. */
@Composable
private fun TagSwipeRow(tag: UserTagDto, onEdit: () -> Unit, onDelete: () -> Unit) {
    val swipeX = remember { Animatable(0f) }
    val scope = rememberCoroutineScope()
    // A release more than 120 dp to the left deletes the tag; shorter swipes spring back.
    val thresholdPx = with(LocalDensity.current) { 120.dp.toPx() }
    Row(
        Modifier
            .fillMaxWidth()
            .offset { IntOffset(swipeX.value.roundToInt(), 0) }
            .pointerInput(tag.name) {
                detectHorizontalDragGestures(
                    onDragEnd = {
                        scope.launch {
                            if (swipeX.value < -thresholdPx) swipeOutAndDelete(swipeX, onDelete) else springBackTagSwipe(swipeX)
                        }
                    },
                    onDragCancel = { scope.launch { springBackTagSwipe(swipeX) } },
                ) { change, amount ->
                    change.consume()
                    // Each drag delta goes through dragTagSwipe, launched per event.
                    scope.launch { dragTagSwipe(swipeX, amount) }
                }
            }
            .clickable(onClick = onEdit)
            .padding(vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(10.dp).background(hexColor(tag.color), CircleShape))
        Spacer(Modifier.width(10.dp))
        Text(tag.name, fontFamily = serifFont, fontSize = 15.sp, color = plText, modifier = Modifier.weight(1f))
        val kw = tag.keywords.orEmpty()
        // At most three keywords are shown.
        if (kw.isNotEmpty()) Text(kw.take(3).joinToString(", "), fontSize = 11.sp, color = plMuted, maxLines = 1)
        Text("  ☺ ${tag.mood}", fontSize = 11.sp, color = plMuted)
    }
}

// ── Tag chat ─────────────────────────────────────────────────────────────────

@Composable
private fun TagChatPanel(
    tag: String,
    vm: PlannerViewModel,
    tagChats: SnapshotStateMap<String, List<ChatMsg>>,
    chatScope: CoroutineScope,
    chatDiaryId: MutableState<String?>,
    tagSuggestions: MutableState<List<String>>,
    chatLoading: MutableState<Boolean>,
    onClose: () -> Unit,
) {
    val ctx = LocalContext.current
    // Read from the shared map, so any update to tagChats[tag], including from another coroutine,
    // recomposes the panel.
    val msgs = tagChats[tag].orEmpty()
    var input by remember { mutableStateOf("") }
    var editing by remember { mutableStateOf<ChatMsg?>(null) }
    var notice by remember { mutableStateOf<String?>(null) }
    // A server result carries an optional diary id and an optional message list, and each replaces
    // the current value only when present.
    fun applyResult(res: Pair<String?, List<ChatMsg>?>) {
        res.first?.let { chatDiaryId.value = it }
        res.second?.let { tagChats[tag] = it }
    }
    val photo = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        // The typed text becomes the caption, and the field is cleared before the upload starts.
        val caption = input.trim(); input = ""
        chatLoading.value = true
        chatScope.launch {
            // A failed read or a null stream skips the upload; loading ends either way.
            val bytes = runCatching { ctx.contentResolver.openInputStream(uri)?.use { it.readBytes() } }.getOrNull()
            if (bytes != null) {
                // An unknown content type falls back to image/jpeg, and the file name is fixed.
                val mime = ctx.contentResolver.getType(uri) ?: "image/jpeg"
                applyResult(vm.postTagPhoto(tag, chatDiaryId.value, bytes, "photo.jpg", mime, 0, caption))
            }
            chatLoading.value = false
        }
    }
    // Recognised speech goes into the input field to be checked, not straight to the chat.
    val listen = rememberSpeechInput { text -> if (text.isNotBlank()) input = text }
    // A voice message: recorded to a file, transcribed on the server and written to the chat.
    val voiceFile = remember { File(ctx.cacheDir, "tag_voice.m4a") }
    // Non-null while a recording runs; the button label follows it.
    var recorder by remember { mutableStateOf<MediaRecorder?>(null) }
    fun startRecording() {
        recorder = MediaRecorder().apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setOutputFile(voiceFile.path)
            // prepare comes after the source, format, encoder and file are set, and start after
            // prepare, the order MediaRecorder requires.
            prepare()
            start()
        }
    }
    // A refused permission does nothing.
    val micPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { ok -> if (ok) startRecording() }
    val listState = rememberLazyListState()
    // Keyed on the message count, so each new message scrolls the list to the last one.
    LaunchedEffect(msgs.size) { if (msgs.isNotEmpty()) listState.animateScrollToItem(msgs.size - 1) }

    Column(Modifier.fillMaxSize().background(plannerBg).padding(12.dp).padding(bottom = 100.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("#$tag", fontFamily = serifFont, fontSize = 18.sp, fontWeight = FontWeight.Bold, color = plText,
                modifier = Modifier.weight(1f))
            PanelButton("PDF") {
                chatScope.launch {
                    // null means the export failed. Otherwise the bytes go to the app's documents
                    // folder, or to internal files when that folder is unavailable, named after
                    // the tag and overwritten each time.
                    val pdf = vm.exportTagPdf(tag, chatDiaryId.value, null, null)
                    notice = if (pdf == null) "Не удалось выгрузить PDF" else {
                        val dir = ctx.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) ?: ctx.filesDir
                        val f = File(dir, "$tag.pdf").apply { writeBytes(pdf) }
                        "PDF сохранён: ${f.name}"
                    }
                }
            }
            PanelButton("Закрыть") { onClose() }
        }
        notice?.let { Text(it, fontSize = 12.sp, color = plMuted) }
        if (tagSuggestions.value.isNotEmpty()) {
            Text("Идеи задач", fontSize = 12.sp, color = plMuted)
            tagSuggestions.value.forEach { idea ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(idea, fontSize = 13.sp, color = plText, modifier = Modifier.weight(1f))
                    PanelButton("+ Задача") {
                        vm.addTagTask(tag, idea)
                        // An idea that has been added leaves the list.
                        tagSuggestions.value = tagSuggestions.value - idea
                    }
                }
            }
        }
        LazyColumn(Modifier.weight(1f).fillMaxWidth(), state = listState) {
            items(msgs) { m ->
                val mine = m.role == "user"
                // User messages are aligned to the right in a tinted bubble, all others to the
                // left.
                Column(Modifier.fillMaxWidth().padding(vertical = 4.dp), horizontalAlignment = if (mine) Alignment.End else Alignment.Start) {
                    Text(
                        m.text + (m.fileUrl?.let { " [файл]" } ?: ""),
                        fontSize = 14.sp, color = plText,
                        modifier = Modifier
                            .background(if (mine) Color(0x1A2563EB) else Color(0x0F000000), RoundedCornerShape(10.dp))
                            .padding(10.dp),
                    )
                    // Edit and delete are offered only for messages with a non-empty id.
                    if (m.id.isNotEmpty()) {
                        Row {
                            Text("изменить", fontSize = 11.sp, color = plMuted, modifier = Modifier.padding(4.dp)
                                .clickable { editing = m; input = m.text })
                            Text("удалить", fontSize = 11.sp, color = plMuted, modifier = Modifier.padding(4.dp)
                                .clickable {
                                    // Deleting replaces the history with the returned list; a null
                                    // result leaves it as it is.
                                    chatScope.launch { vm.deleteTagMessages(chatDiaryId.value, setOf(m.id))?.let { tagChats[tag] = it } }
                                })
                        }
                    }
                }
            }
        }
        if (chatLoading.value) Text("…", color = plMuted)
        OutlinedTextField(input, { input = it }, label = { Text(if (editing != null) "Изменить сообщение" else "Сообщение") },
            modifier = Modifier.fillMaxWidth())
        Row(Modifier.horizontalScroll(rememberScrollState())) {
            PanelButton(if (editing != null) "Сохранить" else "Отправить") {
                val text = input.trim()
                // Blank input sends nothing and leaves the field as it was.
                if (text.isEmpty()) return@PanelButton
                input = ""
                val edited = editing
                // In edit mode, the message is changed on the server and the returned list is
                // shown; a null result changes nothing.
                if (edited != null) {
                    editing = null
                    chatScope.launch { vm.editTagMessage(chatDiaryId.value, edited.id, text)?.let { tagChats[tag] = it } }
                } else {
                    // The user's message is appended at once so it shows before the reply. The
                    // whole history is then sent, and the result replaces it through applyResult.
                    val history = msgs + ChatMsg("user", text)
                    tagChats[tag] = history
                    chatLoading.value = true
                    chatScope.launch {
                        applyResult(vm.sendTagServer(tag, chatDiaryId.value, history))
                        chatLoading.value = false
                    }
                }
            }
            PanelButton("Записать") {
                // The typed text is passed to recordTagServer, and the field is cleared first.
                val text = input.trim(); input = ""
                chatScope.launch { applyResult(vm.recordTagServer(tag, chatDiaryId.value, text)) }
            }
            PanelButton("Голос") { listen() }
            PanelButton(if (recorder == null) "Голосовое" else "Стоп") {
                val r = recorder
                if (r == null) {
                    if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) startRecording()
                    else micPermission.launch(Manifest.permission.RECORD_AUDIO)
                } else {
                    // The recorder is stopped and released before the file is read, so the
                    // recording is finished on disk.
                    r.stop(); r.release(); recorder = null
                    chatLoading.value = true
                    // Transcription answers in a callback. A null text is recorded as "", and
                    // loading ends only after that.
                    vm.transcribeAudio(voiceFile.readBytes()) { text ->
                        chatScope.launch { applyResult(vm.recordTagServer(tag, chatDiaryId.value, text.orEmpty())); chatLoading.value = false }
                    }
                }
            }
            PanelButton("Фото") { photo.launch("image/*") }
            PanelButton("Идеи") {
                chatLoading.value = true
                chatScope.launch {
                    // Ideas are generated from the whole current history and replace any earlier
                    // ones.
                    tagSuggestions.value = vm.tagGenerateTasks(tag, msgs.map { Message(it.role, it.text) })
                    chatLoading.value = false
                }
            }
        }
    }
}

// ── Focus ────────────────────────────────────────────────────────────────────

@Composable
private fun FocusOverlay(task: TaskDto, onComplete: () -> Unit, onClose: () -> Unit) {
    // Goes from SETUP to RUNNING to DONE.
    var phase by remember { mutableStateOf(FocusPhase.SETUP) }
    var minutes by remember { mutableStateOf(25) }
    var left by remember { mutableStateOf(0) }
    // Keyed on phase: entering RUNNING starts the countdown from minutes * 60 (25 gives 1500 s),
    // one tick per second. Leaving RUNNING early restarts the effect, which cancels the loop.
    LaunchedEffect(phase) {
        if (phase == FocusPhase.RUNNING) {
            left = minutes * 60
            while (left > 0) { delay(1000); left-- }
            phase = FocusPhase.DONE
        }
    }
    Column(
        Modifier.fillMaxSize().background(plannerBg).verticalScroll(rememberScrollState()).padding(24.dp).padding(bottom = 100.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Text("ФОКУС", fontFamily = serifFont, fontSize = 12.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.5.sp, color = plMuted)
        Text(task.title, fontFamily = serifFont, fontSize = 20.sp, color = plText)
        when (phase) {
            FocusPhase.SETUP -> {
                Row { listOf(15, 25, 45, 60).forEach { m -> PlannerChip("$m мин", selected = minutes == m) { minutes = m } } }
                PanelButton("Начать") { phase = FocusPhase.RUNNING }
            }
            FocusPhase.RUNNING -> {
                // e.g. left = 1499 shows "24:59".
                Text("%02d:%02d".format(left / 60, left % 60), fontFamily = serifFont, fontSize = 44.sp, color = plText)
                PanelButton("Завершить") { phase = FocusPhase.DONE }
            }
            FocusPhase.DONE -> {
                Text("Время вышло", fontFamily = serifFont, fontSize = 16.sp, color = plText)
                // Completion is offered only for open tasks, and it also closes the overlay.
                if (!task.done) PanelButton("Отметить выполненной") { onComplete(); onClose() }
            }
        }
        // Closing in any phase removes the overlay, and a running countdown ends with it.
        PanelButton("Закрыть") { onClose() }
    }
}
