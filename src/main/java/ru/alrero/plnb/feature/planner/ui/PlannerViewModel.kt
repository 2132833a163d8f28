/*
 * Keeps the planner screen's state in one MutableStateFlow and turns user actions into repository
 * calls whose results are folded back into that state. Most public actions launch a coroutine in
 * viewModelScope, call PlannerRepository inside runCatching, and on success swap the changed item
 * into a copy of the state; on failure the state is usually left as it was. The suspend functions
 * for tag diaries, chat, quotes and search return their results to the caller and do not write the
 * state. Task reminders follow the loaded tasks through NotificationScheduler: syncReminders after
 * each full fetch, scheduleTaskNotification for newly parsed tasks, and cancel on delete. Day
 * numbers throughout are epoch days, compared against TODAY_JD.
 */
package ru.alrero.plnb.feature.planner.ui

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.alrero.plnb.core.data.BACKLOG_LIST_COLORS
import ru.alrero.plnb.core.network.ChecklistItemDto
import ru.alrero.plnb.core.network.CreateHabitDefRequest
import ru.alrero.plnb.core.network.CreateRecurringTaskRequest
import ru.alrero.plnb.core.network.DetectTagsItem
import ru.alrero.plnb.core.network.DiaryPostDto
import ru.alrero.plnb.core.network.HabitDto
import ru.alrero.plnb.core.network.Message
import ru.alrero.plnb.core.network.QuoteDto
import ru.alrero.plnb.core.network.QuotesPageDto
import ru.alrero.plnb.core.network.StatsDto
import ru.alrero.plnb.core.network.TaskDto
import ru.alrero.plnb.core.notifications.NotificationScheduler
import ru.alrero.plnb.feature.auth.data.AuthRepository
import ru.alrero.plnb.feature.planner.data.PlannerRepository

/**
 * The repository, scheduler and mutable state are internal rather than private, so other code in
 * the module can call them and write the state directly.
 */
@HiltViewModel
class PlannerViewModel @Inject constructor(
    internal val repo: PlannerRepository,
    private val authRepo: AuthRepository,
    internal val scheduler: NotificationScheduler,
) : ViewModel() {

    /**
     * Starts with the STUB_HABITS placeholders, so the habit list is not empty before the first
     * load succeeds; a successful load replaces them.
     */
    internal val _state = MutableStateFlow(PlannerState(habits = STUB_HABITS))
    /**
     * Read-only view for the UI; every write goes through _state.update so concurrent coroutines
     * each apply their copy to the latest value.
     */
    val state: StateFlow<PlannerState> = _state.asStateFlow()

    /**
     * Both calls only launch coroutines, so the Telegram status may arrive before or after the
     * planner data.
     */
    init {
        load()
        loadTelegramStatus()
    }

    /**
     * Fetches tasks, habits, habit states, lists, tags, backlog lists and recurring tasks one
     * after another, then writes them all in a single state update so the UI never sees a partly
     * loaded mix.
     */
    fun load(): Job =
        viewModelScope.launch {
            _state.update { it.copy(loading = true) }
            try {
                // The calls run in sequence; the first one that throws skips the rest and the
                // update, so the previously loaded data stays on screen.
                val tasks = repo.getTasks()
                val habits = repo.listHabits(TODAY_JD)
                val habitStates = repo.getHabitStates()
                val lists = repo.getLists()
                val tags = repo.getUserTags()
                val backlogLists = repo.getBacklogLists()
                // Only this call may fail without aborting the load; a failure gives an empty
                // recurring list.
                val recurring = runCatching { repo.listRecurringTasks() }.getOrDefault(emptyList())
                // Habit-state keys arrive as strings and are turned into ints; a non-numeric key
                // becomes 0, so "12" maps to 12 while "x" and "y" both map to 0 and the later one
                // wins.
                val hStates = habitStates.entries.associate { (k, v) -> (k.toIntOrNull() ?: 0) to v }
                _state.update {
                    it.copy(
                        tasks = tasks,
                        habits = habits,
                        habitStates = hStates,
                        lists = lists,
                        backlogLists = backlogLists,
                        userTags = tags,
                        recurringTasks = recurring,
                        loading = false,
                    )
                }
                // Runs after the state update, so if it throws, the new data stays and only
                // error is set.
                syncReminders(tasks)
            } catch (e: Throwable) {
                // The catch covers the fetches and syncReminders, so loading is always cleared
                // here; error receives the exception message, which may be null.
                _state.update { it.copy(loading = false, error = e.message) }
            }
            // Runs after success and failure alike; the launched coroutine reads the tasks in
            // state when it starts, which after a failure are the older ones.
            detectTagsForAllTasks()
        }

    /** Определяет теги для всех задач и добавляет их в кэш состояния */
    private fun detectTagsForAllTasks(): Job =
        viewModelScope.launch {
            // With no tasks no request is sent.
            val tasks = _state.value.tasks
            if (tasks.isEmpty()) return@launch
            try {
                val items = tasks.map { DetectTagsItem(it.id, it.title) }
                val results = repo.detectTagsBatch(items)
                // Results with null or empty tags are dropped, and adding the map to the old cache
                // lets new entries overwrite the same task id while ids missing from the results
                // keep their earlier tags.
                val newCache = results
                    .filter { !it.tags.isNullOrEmpty() }
                    .associate { it.id to (it.tags ?: emptyList()) }
                _state.update { it.copy(taskTagsCache = it.taskTagsCache + newCache) }
            } catch (e: Exception) {
                // A failure only logs; the cache and error field are left unchanged.
                Log.e("PlannerVM", "detectTagsForAllTasks failed: ${e.message}")
            }
        }

    /**
     * Single-task version of the batch detection; if the call fails, returns nothing, or returns
     * null tags, the cache is not touched.
     */
    private fun detectTagsForTask(task: TaskDto): Job = viewModelScope.launch {
        runCatching { repo.detectTagsBatch(listOf(DetectTagsItem(task.id, task.title))) }
            .getOrNull()?.firstOrNull()?.let { r ->
                _state.update { st ->
                    st.copy(taskTagsCache = st.taskTagsCache + (r.id to (r.tags ?: return@launch)))
                }
            }
    }

    /**
     * The new done value is the negation of the task's current value in state; nothing changes
     * locally until the server returns the updated task, which then replaces the old one.
     */
    fun toggleTask(id: String) = viewModelScope.launch {
        val task = _state.value.tasks.find { it.id == id } ?: return@launch
        runCatching { repo.toggleTask(id, !task.done) }
            .onSuccess { updated ->
                _state.update { s -> s.copy(tasks = s.tasks.map { if (it.id == id) updated else it }) }
            }
    }

    /**
     * Passes a null day to moveTask and, on success, replaces the task with the server's copy.
     */
    fun returnToBacklog(id: String) = viewModelScope.launch {
        runCatching { repo.moveTask(id, null) }
            .onSuccess { updated ->
                _state.update { s -> s.copy(tasks = s.tasks.map { if (it.id == id) updated else it }) }
            }
    }

    /**
     * Same as returnToBacklog but with the target day jd.
     */
    fun assignToDay(id: String, jd: Int) = viewModelScope.launch {
        runCatching { repo.moveTask(id, jd) }
            .onSuccess { updated ->
                _state.update { s -> s.copy(tasks = s.tasks.map { if (it.id == id) updated else it }) }
            }
    }

    fun rescheduleTask(id: String, title: String, tag: String, jd: Int, minuteOfDay: Int?, notify: Boolean) =
        viewModelScope.launch { runRescheduleTask(notify = notify, minuteOfDay = minuteOfDay, id = id, title = title, tag = tag, jd = jd) }

    /**
     * The archived flag is applied only through the task the server returns.
     */
    fun archiveTask(id: String, archived: Boolean) = viewModelScope.launch {
        runCatching { repo.archiveTask(id, archived) }
            .onSuccess { updated ->
                _state.update { s -> s.copy(tasks = s.tasks.map { if (it.id == id) updated else it }) }
            }
    }

    fun toggleHabitToday(habit: HabitDto) = viewModelScope.launch { toggleHabitTodayAction(habit) }

    // ── Habits ──────────────────────────────────────────────────────────────

    fun addHabit(title: String, color: String) = viewModelScope.launch {
        // When the server call fails, a habit with a "local_" id built from the current
        // milliseconds is added to state only; this code sends it nowhere afterwards.
        runCatching { repo.createHabit(title, color) }
            .onSuccess { habit -> _state.update { it.copy(habits = it.habits + habit) } }
            .onFailure {
                // fallback — добавляем локально если бэк упал
                val fake = HabitDto(
                    id = "local_${System.currentTimeMillis()}",
                    title = title, color = color
                )
                _state.update { it.copy(habits = it.habits + fake) }
            }
    }

    /** Создание привычки полным телом. */
    fun addHabitFull(req: CreateHabitDefRequest) = viewModelScope.launch {
        // A failure is ignored and no habit is added.
        runCatching { repo.createHabitFull(req) }
            .onSuccess { habit -> _state.update { it.copy(habits = it.habits + habit) } }
    }

    /**
     * The returned habit replaces the one with the same id; other habits keep their positions.
     */
    fun updateHabit(id: String, req: CreateHabitDefRequest) = viewModelScope.launch {
        runCatching { repo.updateHabit(id, req) }.onSuccess { updated ->
            _state.update {
                it.copy(habits = it.habits.map { h -> if (h.id == id) updated else h })
            }
        }
    }

    /**
     * Same replacement pattern as updateHabit, using the habit returned for the new tag.
     */
    fun bindHabitTag(id: String, tag: String) = viewModelScope.launch {
        runCatching { repo.setHabitTag(id, tag) }.onSuccess { updated ->
            _state.update {
                it.copy(habits = it.habits.map { h -> if (h.id == id) updated else h })
            }
        }
    }

    fun bindRecurringTag(id: String, tag: String) = viewModelScope.launch {
        // The server response is not used; the tag is copied into the matching recurring task
        // locally.
        runCatching { repo.setRecurringTag(id, tag) }.onSuccess {
            _state.update {
                it.copy(recurringTasks = it.recurringTasks.map { t ->
                    if (t.id == id) t.copy(tag = tag) else t
                })
            }
        }
    }

    fun loadTagSetupSuggest(tag: String, force: Boolean = false) = viewModelScope.launch {
        runLoadTagSetupSuggest(tag, force)
    }

    /**
     * Runs synchronously; without an entry for the tag the state is returned unchanged, otherwise
     * every keyword equal to word ignoring case is removed, so "Run" removes both "run" and "RUN".
     */
    fun dismissSuggestedKeyword(tag: String, word: String) {
        _state.update { st ->
            val cur = st.tagSetupSuggest[tag] ?: return@update st
            st.copy(
                tagSetupSuggest = st.tagSetupSuggest + (tag to cur.copy(
                    keywords = cur.keywords.filterNot { it.equals(word, ignoreCase = true) },
                )),
            )
        }
    }

    /**
     * Tapping the open task collapses it; tapping another task opens that one instead and always
     * fetches its checklist again, even if it is cached.
     */
    fun toggleChecklist(taskId: String) {
        val expanded = _state.value.expandedChecklistTaskId == taskId
        if (expanded) {
            _state.update { it.copy(expandedChecklistTaskId = null) }
        } else {
            _state.update { it.copy(expandedChecklistTaskId = taskId) }
            loadChecklist(taskId)
        }
    }

    /**
     * The task id is marked as loading before the request and unmarked on both success and
     * failure.
     */
    fun loadChecklist(taskId: String) = viewModelScope.launch {
        _state.update { it.copy(checklistLoading = it.checklistLoading + taskId) }
        // On success the task's checklistCount is set from the fetched list size, so the count
        // shown on the task matches the list.
        runCatching { repo.getChecklist(taskId) }
            .onSuccess { items ->
                _state.update { st ->
                    st.copy(
                        checklists = st.checklists + (taskId to items),
                        checklistLoading = st.checklistLoading - taskId,
                        tasks = st.tasks.map { t ->
                            if (t.id == taskId) t.copy(checklistCount = items.size) else t
                        },
                    )
                }
            }
            .onFailure { _state.update { st -> st.copy(checklistLoading = st.checklistLoading - taskId) } }
    }

    /**
     * The returned item is appended to the cached list (empty if none was loaded) and the task's
     * count is set to the new size.
     */
    fun addChecklistItem(taskId: String, text: String) = viewModelScope.launch {
        runCatching { repo.addChecklistItem(taskId, text) }
            .onSuccess { item ->
                val cur = _state.value.checklists[taskId] ?: emptyList()
                val updated = cur + item
                _state.update { st ->
                    st.copy(
                        checklists = st.checklists + (taskId to updated),
                        tasks = st.tasks.map { t -> if (t.id == taskId) t.copy(checklistCount = updated.size) else t },
                    )
                }
            }
            .onFailure { _state.update { st -> st.copy(error = PlannerError.CHECKLIST_ADD_FAILED) } }
    }

    // The local state is updated first; the server response is not applied back.
    fun toggleChecklistItem(taskId: String, item: ChecklistItemDto) = viewModelScope.launch {
        // If this task's checklist was never loaded, nothing changes and no request is sent.
        val cur = _state.value.checklists[taskId] ?: return@launch
        val updated = cur.map { if (it.id == item.id) it.copy(done = !it.done) else it }
        _state.update { st -> st.copy(checklists = st.checklists + (taskId to updated)) }
        // The server result is ignored, so a failed update leaves the local toggle in place.
        runCatching { repo.updateChecklistItem(item.id, done = !item.done) }
    }

    /**
     * Changes the text locally first; like toggling, it needs a loaded checklist and ignores the
     * server result.
     */
    fun editChecklistItem(taskId: String, id: String, text: String) = viewModelScope.launch {
        val cur = _state.value.checklists[taskId] ?: return@launch
        val updated = cur.map { if (it.id == id) it.copy(text = text) else it }
        _state.update { st -> st.copy(checklists = st.checklists + (taskId to updated)) }
        runCatching { repo.updateChecklistItem(id, text = text) }
    }

    /** Remove a checklist line locally, update the task's item count, then delete it on the server. */
    fun deleteChecklistItem(taskId: String, id: String) = viewModelScope.launch {
        // Without a loaded checklist nothing is removed and the server is not called.
        val current = _state.value.checklists[taskId] ?: return@launch
        val next = current.filterNot { it.id == id }
        _state.update { s ->
            s.copy(
                checklists = s.checklists + (taskId to next),
                tasks = s.tasks.map { t -> if (t.id == taskId) t.copy(checklistCount = next.size) else t }
            )
        }
        runCatching { repo.deleteChecklistItem(id) }
    }

    /**
     * Request generated checklist items for this task from [source] and [transcript]. Appends the
     * items to the existing list.
     */
    fun generateChecklist(taskId: String, source: String, transcript: String = "") = viewModelScope.launch {
        // Uses the same loading marker as loadChecklist, so the UI cannot tell generating from
        // fetching.
        _state.update { it.copy(checklistLoading = it.checklistLoading + taskId) }
        runCatching { repo.generateChecklist(taskId, source, transcript) }
            .onSuccess { generated ->
                val cur = _state.value.checklists[taskId] ?: emptyList()
                // Generated items go after the existing ones; with 3 existing and 2 generated the
                // task's count becomes 5.
                val next = cur + generated
                _state.update { s ->
                    s.copy(
                        checklists = s.checklists + (taskId to next),
                        checklistLoading = s.checklistLoading - taskId,
                        tasks = s.tasks.map { t -> if (t.id == taskId) t.copy(checklistCount = next.size) else t }
                    )
                }
            }
            .onFailure { _state.update { it.copy(checklistLoading = it.checklistLoading - taskId) } }
    }

    /**
     * Report minutes spent on a habit and apply the returned state. When the habit has just been
     * completed and a message came back, a notification is raised.
     */
    fun reportHabitUsage(id: String, date: Int, minutes: Int) = viewModelScope.launch {
        // The title is looked up before the state changes and falls back to a fixed label if the
        // habit is not in state.
        runCatching { repo.setHabitUsage(id, date, minutes) }.onSuccess { r ->
            val title = _state.value.habits.firstOrNull { it.id == id }?.title ?: "Привычка"
            _state.update { s ->
                s.copy(habits = s.habits.map { h ->
                    if (h.id == id) h.copy(doneToday = r.done, usageMinutes = r.minutes) else h
                })
            }
            // A notification is raised only when the server reports the habit as just completed
            // and the message is not blank.
            if (r.justCompleted && !r.message.isNullOrBlank()) {
                scheduler.notifyHabitDone(id, "Готово: $title", r.message)
            }
        }
    }

    /**
     * On success pausedUntil is set to untilJd, so null clears the pause locally.
     */
    fun pauseHabit(id: String, untilJd: Int?): Job {
        return viewModelScope.launch {
            runCatching { repo.pauseHabit(id, untilJd) }
                .onSuccess {
                    _state.update { s ->
                        s.copy(habits = s.habits.map { if (it.id == id) it.copy(pausedUntil = untilJd) else it })
                    }
                }
        }
    }

    fun deleteHabit(id: String): Job {
        return viewModelScope.launch {
            // The habit is removed from state whatever the first call returns, then deleted once more.
            runCatching { repo.deleteHabit(id) }
            _state.update { s -> s.copy(habits = s.habits.filter { it.id != id }) }
            runCatching { repo.deleteHabit(id) }
        }
    }

    /**
     * The new task is put at the head of the list, then its tags are detected in a separate
     * coroutine.
     */
    fun addTask(title: String, tag: String, color: String, day: Int?): Job {
        return viewModelScope.launch {
            runCatching { repo.createTask(title, tag, color, "", day, 30) }
                .onSuccess { task ->
                    _state.update { s -> s.copy(tasks = listOf(task) + s.tasks) }
                    detectTagsForTask(task)
                }
        }
    }

    /**
     * Synchronous; null clears the selection.
     */
    fun selectBacklogList(name: String?) = _state.update { it.copy(selectedBacklogList = name) }

    fun addBacklogList(name: String) = viewModelScope.launch {
        val existing = _state.value.backlogLists
        // Colors cycle by the number of lists already present.
        val color = BACKLOG_LIST_COLORS[existing.size % BACKLOG_LIST_COLORS.size]
        runCatching { repo.createBacklogList(name, color) }
            .onSuccess { list -> _state.update { it.copy(backlogLists = it.backlogLists + list) } }
    }

    /**
     * Every list with this exact name is removed from state, and only after the server confirms.
     */
    fun deleteBacklogList(name: String) = viewModelScope.launch {
        runCatching { repo.deleteBacklogList(name) }
            .onSuccess { _state.update { it.copy(backlogLists = it.backlogLists.filter { l -> l.name != name }) } }
    }

    /**
     * Mappings are requested only when the status reports a connection.
     */
    fun loadTelegramStatus(): Job = viewModelScope.launch {
        runCatching { repo.telegramStatus() }.onSuccess { s ->
            _state.update {
                it.copy(
                    tgConnected = s.connected, tgBotUsername = s.botUsername,
                )
            }
            if (s.connected) loadTelegramMappings()
        }
    }

    /**
     * Stores the returned bot username and connect code so the UI can show them.
     */
    fun telegramGenerateCode(): Job = viewModelScope.launch {
        runCatching { repo.telegramGenerateCode() }.onSuccess { r ->
            _state.update { it.copy(tgBotUsername = r.botUsername, tgConnectCode = r.code) }
        }
    }

    /**
     * On success the connected flag, code and mappings are cleared together.
     */
    fun telegramDisconnect(): Job = viewModelScope.launch {
        runCatching { repo.telegramDisconnect() }.onSuccess {
            _state.update {
                it.copy(
                    tgConnected = false,
                    tgConnectCode = "", tgMappings = emptyList()
                )
            }
        }
    }

    fun loadTelegramMappings(): Job = viewModelScope.launch {
        runCatching { repo.telegramMappings() }.onSuccess { ms ->
            _state.update { it.copy(tgMappings = ms) }
        }
    }

    /**
     * After a successful delete the mappings are fetched again rather than removed locally.
     */
    fun telegramDeleteMapping(contact: String): Job = viewModelScope.launch {
        runCatching { repo.telegramDeleteMapping(contact) }.onSuccess { loadTelegramMappings() }
    }

    // ── Tag actions ───────────────────────────────────────────────────────
    fun addUserTag(name: String, color: String, keywords: List<String>, baseScore: Int) =
        viewModelScope.launch {
            // The state takes the tag as the server returned it, not the arguments.
            runCatching { repo.createUserTag(name, color, keywords, baseScore) }
                .onSuccess { tag ->
                    _state.update { st ->
                        // A tag with the same name (ignoring case) is replaced in place and keeps its sort order
                        val existing = st.userTags.find { it.name.equals(tag.name, ignoreCase = true) }
                        val merged = if (existing != null) tag.copy(sortOrder = existing.sortOrder) else tag
                        val updated = if (existing != null)
                            st.userTags.map { if (it.name.equals(tag.name, ignoreCase = true)) merged else it }
                        else
                            st.userTags + merged
                        st.copy(userTags = updated)
                    }
                }
        }

    /**
     * After the server reset every tag's mood is set to 0 locally.
     */
    fun resetTagMoods() = viewModelScope.launch {
        runCatching { repo.resetTagMoods() }
            .onSuccess { _state.update { st -> st.copy(userTags = st.userTags.map { it.copy(mood = 0) }) } }
    }

    /**
     * Removal compares names exactly, unlike the case-insensitive match in addUserTag.
     */
    fun deleteUserTag(name: String) = viewModelScope.launch {
        runCatching { repo.deleteUserTag(name) }
            .onSuccess { _state.update { st -> st.copy(userTags = st.userTags.filter { it.name != name }) } }
    }

    /**
     * The list the server returns replaces the tags wholesale, so its order becomes the displayed
     * order.
     */
    fun reorderTags(order: List<String>) = viewModelScope.launch {
        runCatching { repo.reorderUserTags(order) }
            .onSuccess { tags -> _state.update { it.copy(userTags = tags) } }
    }

    // ── Add task from natural-language input bar ──────────────────────────
    fun addTaskFromText(raw: String, listTag: String? = null) = viewModelScope.launch {
        // Empty tag and list collections are passed as null.
        val tags = _state.value.userTags.ifEmpty { null }
        val lists = _state.value.backlogLists.map { it.name }.ifEmpty { null }
        runCatching { repo.parseAndCreateTask(raw, tags, lists, listTag) }
            .onSuccess { task ->
                _state.update { st -> st.copy(tasks = listOf(task) + st.tasks) }
                // The parsed task may get a meeting reminder straight away, then its tags are
                // detected.
                scheduleTaskNotification(task)
                detectTagsForTask(task)
            }
    }

    /**
     * The reminder is cancelled before the server call, so it is gone even when the delete fails
     * and the task stays in the list.
     */
    fun deleteTask(id: String): Job =
        viewModelScope.launch {
            scheduler.cancel(id)
            runCatching { repo.deleteTask(id) }.onSuccess {
                _state.update { s -> s.copy(tasks = s.tasks.filter { t -> t.id != id }) }
            }
        }

    fun editTaskTitle(id: String, newTitle: String): Job =
        viewModelScope.launch {
            runCatching { repo.updateTaskTitle(id, newTitle) }.onSuccess { updated ->
                _state.update { s -> s.copy(tasks = s.tasks.map { if (it.id == id) updated else it }) }
            }
        }

    /**
     * Failure leaves the previous stats in state.
     */
    fun loadStats(): Job =
        viewModelScope.launch {
            runCatching { repo.getStats() }.onSuccess { st: StatsDto ->
                _state.update { it.copy(stats = st) }
            }
        }

    /**
     * Returns null when the request fails.
     */
    suspend fun quotesPage(seed: Long, page: Int): QuotesPageDto? =
        runCatching { repo.getQuotes(seed = seed, page = page) }.getOrNull()

    /** Избранные цитаты. */
    suspend fun favoriteQuotes(): List<QuoteDto> =
        runCatching { repo.getFavoriteQuotes().quotes }.getOrDefault(emptyList())

    /** Добавить/убрать цитату из избранного (сохраняет полный объект). */
    suspend fun setQuoteFavorite(q: QuoteDto, fav: Boolean) {
        // Errors are swallowed and the caller is not told whether the change was saved.
        runCatching {
            if (fav) repo.addFavoriteQuote(q) else repo.deleteFavoriteQuote(q.id)
        }
    }

    fun setTaskTag(id: String, tag: String, color: String): Job = viewModelScope.launch {
        runCatching { repo.setTaskTag(id, tag, color) }
            .onSuccess { updated ->
                _state.update { s ->
                    s.copy(tasks = s.tasks.map { if (it.id == id) updated else it })
                }
            }
    }

    fun sendAiChatMessage(text: String): Job = viewModelScope.launch {
        sendAiChatMessageBody(text)
    }

    /**
     * isVoiceProcessing is set first and cleared on every path below.
     */
    fun processVoiceMemo(transcript: String): Job = viewModelScope.launch {
        _state.update { it.copy(isVoiceProcessing = true) }
        // Empty tag and list collections are sent as null
        val tags = _state.value.userTags.takeIf { it.isNotEmpty() }
        val lists = _state.value.backlogLists.map { it.name }.takeIf { it.isNotEmpty() }
        runCatching { repo.processVoiceMemo(transcript, tags, lists) }
            .onSuccess {
                // After the memo is processed, tasks are fetched again; the scroll signal is a
                // counter that grows by one on each success so the UI can react to every change.
                runCatching { repo.getTasks() }.onSuccess { tasks ->
                    _state.update { it.copy(tasks = tasks, scrollInboxSignal = it.scrollInboxSignal + 1) }
                    detectTagsForAllTasks()
                    syncReminders(tasks)
                }
                // Outside the inner onSuccess, so the flag is also cleared when processing
                // succeeded but the task fetch failed.
                _state.update { it.copy(isVoiceProcessing = false) }
            }
            .onFailure {
                _state.update { it.copy(isVoiceProcessing = false) }
            }
    }

    /**
     * After a successful create the task list is fetched again so it reflects the server; a failed
     * fetch keeps the old tasks.
     */
    fun addRecurringTask(req: CreateRecurringTaskRequest): Job = viewModelScope.launch {
        runCatching { repo.createRecurringTask(req) }
            .onSuccess { created ->
                _state.update { it.copy(recurringTasks = it.recurringTasks + created) }
                runCatching { repo.getTasks() }.onSuccess { tasks ->
                    _state.update { it.copy(tasks = tasks) }
                }
            }
    }
    /** Постит фото в дневник тега. Если id дневника не передан, дневник создаётся по тегу.
     *  Возвращает id дневника (null, если создать не удалось) и перечитанные сообщения. */
    suspend fun postTagPhoto(
        tag: String,
        diaryId: String?,
        bytes: ByteArray,
        filename: String,
        mime: String,
        rotation: Int,
        caption: String,
    ): Pair<String?, List<ChatMsg>> {
        // Uses the given diary id, otherwise creates a diary for the tag; a failed creation gives
        // null.
        val resolvedId = diaryId
            ?: runCatching { repo.createDiary(tag).id }.getOrNull()
        // Without a diary nothing is posted and the caller gets null with an empty history.
        if (resolvedId == null) return null to emptyList()
        // A failed upload is ignored; the diary is re-read either way, and a failed read yields an
        // empty history.
        runCatching { repo.postDiaryPhoto(resolvedId, bytes, filename, mime, rotation, caption) }
        val posts = runCatching { repo.getDiaryPosts(resolvedId) }.getOrElse { emptyList() }
        return resolvedId to postsToHistory(posts)
    }

    /** PDF-выгрузка диалога. Если id диалога не передан — находим диалог по тегу
     *  (сравнение имени без учёта регистра и пробелов по краям). */
    suspend fun exportTagPdf(
        tag: String,
        diaryId: String?,
        from: String?,
        to: String?,
    ): ByteArray? {
        // A failed diary lookup or no matching name returns null before any export request.
        val id = diaryId
            ?: runCatching {
                repo.getDiaries().firstOrNull { it.name.trim().equals(tag.trim(), ignoreCase = true) }?.id
            }.getOrNull()
            ?: return null
        return runCatching { repo.exportDiaryPdf(id, from, to) }.getOrNull()
    }

    /** Редактирует текст сообщения и возвращает перечитанный диалог. */
    suspend fun editTagMessage(diaryId: String?, postId: String, content: String): List<ChatMsg>? {
        // Without a diary id no request is made.
        if (diaryId == null) return null
        runCatching { repo.updateDiaryPost(diaryId, postId, content) }
        val posts = runCatching { repo.getDiaryPosts(diaryId) }.getOrElse { emptyList() }
        return postsToHistory(posts)
    }

    // Удалить отмеченные сообщения: сперва на сервере (diary post), потом
    // перечитать тег из истории — UI показывает ровно то, что уехало/осталось.
    suspend fun deleteTagMessages(diaryId: String?, ids: Set<String>): List<ChatMsg>? {
        // Each post is deleted separately and failures are skipped, so posts that could not be
        // deleted reappear in the re-read history.
        val id = diaryId ?: return null
        ids.forEach { pid -> runCatching { repo.deleteDiaryPost(id, pid) } }
        val posts = runCatching { repo.getDiaryPosts(id) }.getOrDefault(emptyList())
        return postsToHistory(posts)
    }

    // Своё имя; при пустом displayName — email.
    suspend fun currentUserName(): String =
        runCatching { repo.me().let { it.displayName.ifBlank { it.email } } }
            .getOrDefault("")

    // Серверная история тега: ищем дневник с таким названием и тянем посты.
    // Возвращает (diaryId, сообщения).
    suspend fun openTagServer(tag: String): Pair<String?, List<ChatMsg>> =
        runCatching {
            // A missing diary gives (null, empty list); any thrown error gives the same through
            // getOrDefault.
            val d = repo.getDiaries().firstOrNull { it.name.trim().equals(tag.trim(), ignoreCase = true) }
                ?: return@runCatching null to emptyList()
            d.id to postsToHistory(repo.getDiaryPosts(d.id))
        }.getOrDefault(null to emptyList())

    suspend fun sendTagServer(
        tag: String,
        diaryId: String?,
        history: List<ChatMsg>,
    ): Pair<String?, List<ChatMsg>> {
        // A new diary is created only when no id is given and creation succeeds.
        val id = diaryId ?: runCatching { repo.createDiary(tag).id }.getOrNull()
        // На сервер отправляется последняя реплика пользователя, если дневник есть.
        val userText = history.lastOrNull { it.role == "user" }?.text.orEmpty()
        // The user's text is stored only when a diary exists and the text is not blank.
        if (id != null && userText.isNotBlank()) {
            runCatching { repo.addDiaryMessage(id, "user", userText) }
        }
        // Служебные сообщения настройки темы не передаются модели в контексте.
        val filteredHistory = history.filterNot {
            // Drops assistant messages that begin with the theme-setup marker.
            it.role == "assistant" && it.text.startsWith("✦ Настройка темы")
        }
        // Only the last 14 remaining messages are sent, so a 20-message history loses its first 6.
        val msgs = filteredHistory.takeLast(14).map { Message(it.role, it.text) }
        // A failed request becomes an error text that is then treated as the reply.
        val reply = runCatching { repo.aiComplete(tagSystem(tag), msgs).content }
            .getOrElse { "Не удалось получить ответ: ${it.message}" }
        // Without a diary the reply is appended to the caller's history locally, including all
        // setup messages.
        if (id == null) return null to (history + ChatMsg("assistant", reply))
        runCatching { repo.addDiaryMessage(id, "assistant", reply) } // игнорируем ошибки, с сервера заберём как есть
        // История берётся с сервера.
        val posts = runCatching { repo.getDiaryPosts(id) }.getOrElse { emptyList() }
        // With a diary the returned history is the server's copy, not the local list.
        return id to postsToHistory(posts)
    }

    /** Записать в дневник одно сообщение и подобрать историю с сервера.
     *  В отличие от sendTagServer НЕ дёргает LLM.
     *  Если дневника нет, пытается его создать. Возвращает (diaryId, актуальная
     *  история с сервера) или (diaryId, null), если дневника нет или текст пустой.
     *  Ошибки запросов проглатываются. */
    suspend fun recordTagServer(
        tag: String,
        diaryId: String?,
        text: String,
        role: String = "user",
    ): Pair<String?, List<ChatMsg>?> {
        // Creates the diary even when the text is blank, so the id can still be returned.
        val id = diaryId ?: runCatching { repo.createDiary(tag).id }.getOrNull()
        // A missing diary or blank text returns without writing and with a null history.
        if (id == null || text.isBlank()) return id to null
        runCatching { repo.addDiaryMessage(id, role, text) }
        val posts = runCatching { repo.getDiaryPosts(id) }.getOrElse { emptyList() }
        return id to postsToHistory(posts)
    }

    /** System prompt that briefs the AI on the tag + its current tasks. */
    private fun tagSystem(tag: String): String {
        // Deleted tasks are excluded and the tag is matched ignoring case.
        val tasks = _state.value.tasks
            .filter { !it.deleted && it.tag.equals(tag, ignoreCase = true) }
        val ctx = if (tasks.isEmpty()) "(пока нет задач с этим тегом)"
        else tasks.joinToString("\n") { t ->
            val st = when {
                // Archived or done wins over placement; an open task with no day is in the inbox,
                // and one due tomorrow is labelled with dayLabel, for example "на завтра".
                t.archived || t.done -> "выполнено"
                t.day == null -> "во входящих"
                else -> "на ${dayLabel(t.day)}"
            }
            "- ${t.title} [$st]"
        }
        return "Ты ведёшь дневник-хронологию по тегу «$tag» и помогаешь пользователю " +
            "его развивать (это может быть проект, сфера жизни — что угодно). " +
            "Текущие задачи с этим тегом:\n$ctx\n\n" +
            "Помогай отслеживать актуальный статус и прогресс, предлагай идеи и " +
            "следующие шаги. Отвечай кратко и по делу, по-русски."
    }

    /** Chat turn in the tag section; returns the assistant reply text or an error text. */
    suspend fun tagChatReply(tag: String, history: List<Message>): String = try {
        // Any error, including a thrown Throwable, is turned into a reply text, so callers always
        // get a string.
        repo.aiComplete(tagSystem(tag), history).content
    } catch (e: Throwable) {
        "Не удалось получить ответ: ${e.message}"
    }

    /** Ask the AI for 3–5 task ideas for the tag; returns up to 5 short titles. */
    suspend fun tagGenerateTasks(tag: String, history: List<Message>): List<String> {
        // The instruction is appended to a new list; the caller's history is not changed.
        val ask = history + Message(
            "user",
            "На основе этого контекста предложи 3–5 конкретных задач, которые продвинут " +
                "«$tag». Каждая — с новой строки, кратко (до 7 слов), без нумерации и пояснений.",
        )
        // A failed request gives an empty string and so an empty list.
        val raw = try { repo.aiComplete(tagSystem(tag), ask).content } catch (_: Throwable) { "" }
        // Each line is trimmed, leading bullet characters and a final dot are removed, and only
        // lengths 2 to 80 are kept; "- Купить краску." becomes "Купить краску".
        return raw.lines()
            .map { it.trim().trimStart('-', '•', '*', '·', '—').trim().removeSuffix(".") }
            .filter { it.length in 2..80 }
            .take(5)
    }

    /** Create a task with the tag and reload on success. */
    fun addTagTask(tag: String, title: String): Job =
        viewModelScope.launch {
            // A successful create triggers a full load instead of a local insert.
            runCatching { repo.createTaskWithTag(title, tag) }.onSuccess { load() }
        }

    /** Поиск задач на сервере; пустой запрос ничего не ищет, ошибка даёт пустой список. */
    suspend fun searchTasks(q: String): List<TaskDto> {
        // A query of only spaces counts as empty.
        val query = q.trim()
        if (query.isEmpty()) return emptyList()
        return runCatching { repo.searchTasks(query) }.getOrDefault(emptyList())
    }

    /**
     * Reminders follow the loaded tasks: finished, archived or deleted tasks lose theirs, the
     * others get the reminder their title names (see scheduleTaskNotification).
     */
    fun syncReminders(tasks: List<TaskDto>) {
        // Every task either has its reminder cancelled or goes through scheduleTaskNotification,
        // which may also schedule nothing.
        tasks.forEach { t ->
            if (t.done || t.archived || t.deleted) scheduler.cancel(t.id) else scheduleTaskNotification(t)
        }
    }

    /**
     * A task with a day whose title is a meeting with a time («встреча завтра в 13:00», see
     * Nlp.detectMeeting) gets a reminder at that time; a time already past is not scheduled.
     */
    fun scheduleTaskNotification(task: TaskDto) {
        // Tasks without a day never get a reminder.
        val day = task.day ?: return
        val time = Nlp.detectMeeting(task.title)?.second ?: return
        // The time is split on ":" into hour and minute, so "13:00" gives 13 and 0, which makes
        // minuteOfDay 780.
        val (h, m) = time.split(":").map { it.toInt() }
        val minuteOfDay = h * 60 + m
        val now = LocalTime.now()
        // Past days are skipped, and for today a time already reached is skipped too; at 14:10
        // (850) a 13:00 meeting (780) is not scheduled, while any time tomorrow is.
        if (day < TODAY_JD || (day == TODAY_JD && minuteOfDay <= now.hour * 60 + now.minute)) return
        scheduler.schedule(task.id, task.title, task.tag, day, minuteOfDay)
    }

    /** Посты дневника тега в виде сообщений чата, в том же порядке. */
    fun postsToHistory(posts: List<DiaryPostDto>): List<ChatMsg> =
        posts.map { p ->
            ChatMsg(
                role = p.role,
                text = p.content,
                createdAt = p.createdAt,
                fileUrl = p.fileUrl,
                fileMime = p.fileMime,
                id = p.id,
            )
        }

    /** «сегодня», «завтра», «вчера» или дата вида «12 мая». */
    fun dayLabel(jd: Int): String = when (jd - TODAY_JD) {
        // The offset from today picks the label; two days ahead falls through to the formatted
        // date.
        0 -> "сегодня"
        1 -> "завтра"
        -1 -> "вчера"
        else -> LocalDate.ofEpochDay(jd.toLong()).format(DateTimeFormatter.ofPattern("d MMMM", Locale("ru")))
    }

    /** Пауза регулярной задачи до дня untilJd (null — снять паузу). */
    fun pauseRecurringTask(id: String, untilJd: Int?): Job = viewModelScope.launch {
        // On success pausedUntil takes untilJd, so null removes the pause locally.
        runCatching { repo.pauseRecurringTask(id, untilJd) }
            .onSuccess {
                _state.update { s ->
                    s.copy(recurringTasks = s.recurringTasks.map { if (it.id == id) it.copy(pausedUntil = untilJd) else it })
                }
            }
    }

    /**
     * The recurring task is removed from state only after the server confirms.
     */
    fun deleteRecurringTask(id: String): Job = viewModelScope.launch {
        runCatching { repo.deleteRecurringTask(id) }
            .onSuccess { _state.update { s -> s.copy(recurringTasks = s.recurringTasks.filter { it.id != id }) } }
    }

    /** Выход из аккаунта: токены очищаются, затем onDone (переход на экран входа). */
    fun logout(onDone: () -> Unit): Job = viewModelScope.launch {
        // A failed logout is swallowed, so onDone runs in every case.
        runCatching { authRepo.logout() }
        onDone()
    }
}

/**
 * Placeholder habits with fixed ids, shown only until a load replaces them.
 */
internal val STUB_HABITS = listOf(
    HabitDto("s1", "Читать", "#42D17C"),
    HabitDto("s2", "Английский", "#3B82F6"),
    HabitDto("s3", "Спорт", "#EF4444"),
    HabitDto("s4", "Вода", "#06B6D4"),
)

/**
 * Epoch day of this week's Monday; on a Wednesday it is today's number minus 2, and on a Monday it
 * is today's number.
 */
internal val WEEK_START_JD: Int
    get() = LocalDate.now().with(DayOfWeek.MONDAY).toEpochDay().toInt()

/**
 * Recomputed on every read, so after midnight every comparison against it moves to the new day.
 */
internal val TODAY_JD: Int
    get() = LocalDate.now().toEpochDay().toInt()
