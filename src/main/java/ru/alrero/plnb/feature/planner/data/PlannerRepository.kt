/*
 * Wraps the planner's server calls in one injected singleton. It turns plain arguments into the
 * request objects ApiService expects and mostly returns ApiService's results as they come back.
 * Each method is a suspend function that makes exactly one ApiService call with no try/catch, so
 * callers must run it from a coroutine, and any network or HTTP exception from ApiService reaches
 * them directly. The class keeps no state besides the api reference, so the calls need no order
 * between them. The few methods that do more than map fields compute today's epoch day for loading
 * tasks, build multipart bodies for photos and audio, or unwrap a raw response body or a
 * transcript field.
 */
package ru.alrero.plnb.feature.planner.data

import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import ru.alrero.plnb.core.network.AICompleteRequest
import ru.alrero.plnb.core.network.AICompleteResponse
import ru.alrero.plnb.core.network.ApiService
import ru.alrero.plnb.core.network.BacklogListDto
import ru.alrero.plnb.core.network.ChecklistItemDto
import ru.alrero.plnb.core.network.CreateChecklistRequest
import ru.alrero.plnb.core.network.CreateDiaryRequest
import ru.alrero.plnb.core.network.CreateHabitDefRequest
import ru.alrero.plnb.core.network.CreateListRequest
import ru.alrero.plnb.core.network.CreateNotificationRequest
import ru.alrero.plnb.core.network.CreateRecurringTaskRequest
import ru.alrero.plnb.core.network.CreateTaskRequest
import ru.alrero.plnb.core.network.CustomListDto
import ru.alrero.plnb.core.network.DetectTagsItem
import ru.alrero.plnb.core.network.DetectTagsResult
import ru.alrero.plnb.core.network.DiaryDto
import ru.alrero.plnb.core.network.DiaryMessageRequest
import ru.alrero.plnb.core.network.DiaryPostDto
import ru.alrero.plnb.core.network.GenerateChecklistRequest
import ru.alrero.plnb.core.network.HabitDto
import ru.alrero.plnb.core.network.Message
import ru.alrero.plnb.core.network.NotificationDto
import ru.alrero.plnb.core.network.ParseTaskRequest
import ru.alrero.plnb.core.network.PauseHabitRequest
import ru.alrero.plnb.core.network.PauseRecurringTaskRequest
import ru.alrero.plnb.core.network.QuoteDto
import ru.alrero.plnb.core.network.QuotesPageDto
import ru.alrero.plnb.core.network.RecurringTaskDto
import ru.alrero.plnb.core.network.ReorderTagsRequest
import ru.alrero.plnb.core.network.SetHabitRequest
import ru.alrero.plnb.core.network.SetUsageRequest
import ru.alrero.plnb.core.network.StatsDto
import ru.alrero.plnb.core.network.TagPatch
import ru.alrero.plnb.core.network.TagSuggestRequest
import ru.alrero.plnb.core.network.TagSuggestionsDto
import ru.alrero.plnb.core.network.TaskDto
import ru.alrero.plnb.core.network.TelegramCodeDto
import ru.alrero.plnb.core.network.TelegramMappingDto
import ru.alrero.plnb.core.network.TelegramStatusDto
import ru.alrero.plnb.core.network.UpdateChecklistRequest
import ru.alrero.plnb.core.network.UpdateTaskRequest
import ru.alrero.plnb.core.network.UsageResult
import ru.alrero.plnb.core.network.UserDto
import ru.alrero.plnb.core.network.UserTagDto
import ru.alrero.plnb.core.network.VoiceMemoRequest
import ru.alrero.plnb.core.network.VoiceProcessResult

/**
 * Репозиторий планировщика: обращения к серверу через ApiService.
 */
@Singleton
class PlannerRepository @Inject constructor(
    private val api: ApiService
) {
    /**
     * The date is passed through unchanged as an Int, so the caller must use the same day
     * numbering that the habit endpoints expect.
     */
    suspend fun listHabits(date: Int): List<HabitDto> = api.listHabits(date)
    /**
     * This is the short form: the request is built from title and color alone. createHabitFull
     * sends the same endpoint a full CreateHabitDefRequest.
     */
    suspend fun createHabit(title: String, color: String): HabitDto =
        api.createHabit(CreateHabitDefRequest(title, color))

    /**
     * If count is omitted, 0 is sent, so a caller that only marks done/not done never has to
     * supply a count.
     */
    suspend fun setHabitState(date: Int, habitId: String, done: Boolean, count: Int = 0) {
        api.setHabitState(SetHabitRequest(date, habitId, done, count))
    }

    // ── Habits ──────────────────────────────────────────────────────────────
    suspend fun getHabitStates(): Map<String, Map<String, Boolean>> = api.getHabitStates()

    // ── Tasks ───────────────────────────────────────────────────────────────
    suspend fun getTasks(): List<TaskDto> {
        // The day is counted as days since 1970-01-01 in the device's default time zone, so
        // 1970-01-02 becomes 1. The Long fits in an Int for any realistic date.
        val today = java.time.LocalDate.now().toEpochDay().toInt()
        // The named argument sends only today. Any other parameters of getTasks keep their
        // defaults in ApiService.
        return api.getTasks(today = today)
    }

    /**
     * The query string is forwarded as typed, with no trimming and no check for an empty string.
     */
    suspend fun searchTasks(q: String): List<TaskDto> = api.searchTasks(q)

    /**
     * Returns the profile of the user the api client is currently authenticated as.
     */
    suspend fun me(): UserDto = api.me()

    /**
     * listName defaults to an empty string, while day has no default and must be passed
     * explicitly, even as null. Named arguments keep each value on the matching CreateTaskRequest
     * field.
     */
    suspend fun createTask(
        title: String,
        tag: String,
        color: String,
        listName: String = "",
        day: Int?,
        min: Int
    ): TaskDto =
        api.createTask(
            CreateTaskRequest(
                title = title,
                tag = tag,
                color = color,
                listName = listName,
                day = day,
                min = min
            )
        )

    /**
     * The user's tags and backlog list names are optional context sent with the transcript. Both
     * default to null rather than empty lists, and the server returns the processed result.
     */
    suspend fun processVoiceMemo(
        transcript: String,
        userTags: List<UserTagDto>? = null,
        backlogLists: List<String>? = null
    ): VoiceProcessResult = api.processVoiceMemo(
        VoiceMemoRequest(transcript, userTags, backlogLists)
    )

    /**
     * Only title and tag are set, so every other CreateTaskRequest field, including color, day and
     * time, keeps its default.
     */
    suspend fun createTaskWithTag(title: String, tag: String): TaskDto =
        api.createTask(CreateTaskRequest(title = title, tag = tag))

    /**
     * Sets only the day field of the update request. Here day may be null, unlike rescheduleTask,
     * which always sends a day.
     */
    suspend fun moveTask(id: String, day: Int?): TaskDto =
        api.updateTask(id, UpdateTaskRequest(day = day))

    /**
     * Each of these single-field updates builds an UpdateTaskRequest with one named field and
     * returns the task as the server reports it after the change.
     */
    suspend fun updateTaskTitle(id: String, newTitle: String): TaskDto =
        api.updateTask(id, UpdateTaskRequest(title = newTitle))

    /**
     * Tag and color are always sent together, so the colour shown for a task follows the tag just
     * chosen.
     */
    suspend fun setTaskTag(id: String, tag: String, color: String): TaskDto =
        api.updateTask(id, UpdateTaskRequest(tag = tag, color = color))

    suspend fun toggleTask(id: String, done: Boolean): TaskDto =
        api.updateTask(id, UpdateTaskRequest(done = done))

    /**
     * The parameter min goes into the request's timeMin field. A null min is passed through with a
     * non-null day.
     */
    suspend fun rescheduleTask(id: String, day: Int, min: Int?): TaskDto =
        api.updateTask(id, UpdateTaskRequest(day = day, timeMin = min))

    /**
     * The same call both archives and unarchives; archived=false reverses it.
     */
    suspend fun archiveTask(id: String, archived: Boolean): TaskDto =
        api.updateTask(id, UpdateTaskRequest(archived = archived))

    suspend fun deleteTask(id: String) {
        api.deleteTask(id)
    }

    // ── Custom lists ────────────────────────────────────────────────────────
    suspend fun getLists(): List<CustomListDto> = api.getLists()
    /**
     * Backlog groups (createBacklogList) use a separate endpoint and send BacklogListDto instead
     * of CreateListRequest.
     */
    suspend fun createList(name: String, color: String): CustomListDto = api.createList(CreateListRequest(name, color))

    // ── Notifications ───────────────────────────────────────────────────────
    suspend fun getNotifications(): List<NotificationDto> = api.getNotifications()
    /**
     * fireAt is sent as a String in whatever format the caller supplies, and body defaults to an
     * empty string.
     */
    suspend fun createNotification(taskId: String, fireAt: String, title: String, body: String = ""): NotificationDto =
        api.createNotification(CreateNotificationRequest(taskId, fireAt, title, body))
    suspend fun deleteNotification(id: String) {
        api.deleteNotification(id)
    }

    // ── AI ──────────────────────────────────────────────────────────────────
    suspend fun aiComplete(system: String, messages: List<Message>): AICompleteResponse =
        api.aiComplete(AICompleteRequest(system = system, messages = messages))

    // ── Telegram ────────────────────────────────────────────────────────────
    suspend fun telegramGenerateCode(): TelegramCodeDto              = api.telegramGenerateCode()
    /**
     * The Telegram helpers only forward calls, and those that return Unit ignore any response.
     */
    suspend fun telegramStatus(): TelegramStatusDto                  = api.telegramStatus()
    suspend fun telegramDisconnect()                                 { api.telegramDisconnect() }
    suspend fun telegramMappings(): List<TelegramMappingDto>         = api.telegramMappings()
    suspend fun telegramDeleteMapping(contact: String)               { api.telegramDeleteMapping(contact) }

    // ── Статистика и цитаты ─────────────────────────────────────────────────
    suspend fun getStats(): StatsDto = api.getStats()

    /**
     * seed and page are forwarded together, so the caller should reuse the same seed while paging
     * through one sequence of quotes.
     */
    suspend fun getQuotes(seed: Long, page: Int): QuotesPageDto = api.getQuotes(seed, page)
    suspend fun getFavoriteQuotes(): QuotesPageDto              = api.getFavoriteQuotes()
    /**
     * The whole QuoteDto is sent, and the copy returned is the one the server stored.
     */
    suspend fun addFavoriteQuote(q: QuoteDto): QuoteDto         = api.addFavoriteQuote(q)
    suspend fun deleteFavoriteQuote(id: String)                 { api.deleteFavoriteQuote(id) }

    // ── User-managed tag preferences ────────────────────────────────────────
    suspend fun getUserTags(): List<UserTagDto> = api.getUserTags()
    /**
     * keywords defaults to empty and baseScore to 0, so a tag can be created from a name and color
     * alone. The request reuses UserTagDto as its body.
     */
    suspend fun createUserTag(
        name: String,
        color: String,
        keywords: List<String> = emptyList(),
        baseScore: Int = 0,
    ): UserTagDto = api.createUserTag(
        UserTagDto(name = name, color = color, keywords = keywords, baseScore = baseScore)
    )
    /**
     * Tags are addressed by name, not by id, here and in reorderUserTags.
     */
    suspend fun deleteUserTag(name: String) {
        api.deleteUserTag(name)
    }
    /**
     * order is a list of tag names, and the reply is the server's tag list after reordering.
     */
    suspend fun reorderUserTags(order: List<String>): List<UserTagDto> =
        api.reorderUserTags(ReorderTagsRequest(order))

    /** Сброс «настроения» тегов на сервере. */
    suspend fun resetTagMoods() {
        api.resetTagMoods()
    }

    /** Batch smart-tag detection. */
    suspend fun detectTagsBatch(items: List<DetectTagsItem>): List<DetectTagsResult> =
        api.detectTagsBatch(items)

    /** Get setup suggestions for a tag name. */
    suspend fun suggestTagSetup(name: String): TagSuggestionsDto =
        api.suggestTagSetup(TagSuggestRequest(name))

    // ── Backlog groups ──────────────────────────────────────────────────────
    suspend fun getBacklogLists(): List<BacklogListDto> = api.getBacklogLists()

    /**
     * The name and color are passed positionally into BacklogListDto, so their order must match
     * that DTO's constructor.
     */
    suspend fun createBacklogList(name: String, color: String): BacklogListDto =
        api.createBacklogList(BacklogListDto(name, color))

    /**
     * Backlog lists, like user tags, are deleted by name.
     */
    suspend fun deleteBacklogList(name: String) {
        api.deleteBacklogList(name)
    }

    /** Разобрать сырой ввод на сервере и создать по нему задачу. */
    suspend fun parseAndCreateTask(
        raw: String,
        userTags: List<UserTagDto>? = null,
        backlogLists: List<String>? = null,
        forceListName: String? = null,
    ): TaskDto = api.parseAndCreateTask(
        ParseTaskRequest(raw, userTags, backlogLists, forceListName)
    )

    // ── Дневники ────────────────────────────────────────────────────────────

    /** Список дневников. */
    suspend fun getDiaries(): List<DiaryDto> = api.getDiaries()

    /** Посты одного дневника. */
    suspend fun getDiaryPosts(id: String): List<DiaryPostDto> = api.getDiaryPosts(id)

    /**
     * Only the name is set. Any other CreateDiaryRequest fields keep their defaults.
     */
    suspend fun createDiary(name: String): DiaryDto = api.createDiary(
        CreateDiaryRequest(name = name)
    )

    /**
     * role is a free-form String and is not checked against any fixed set of values before
     * sending.
     */
    suspend fun addDiaryMessage(id: String, role: String, content: String): DiaryPostDto =
        api.addDiaryMessage(id, DiaryMessageRequest(role = role, content = content))

    /**
     * Sends the photo as a multipart request with three parts: the image bytes, the caption and
     * the rotation as text.
     */
    suspend fun postDiaryPhoto(
        diaryId: String,
        bytes: ByteArray,
        filename: String,
        mime: String,
        rotation: Int,
        caption: String,
    ): DiaryPostDto {
        // The part name "file" is the form field the server reads. toMediaType throws
        // IllegalArgumentException if mime is not a valid media type string.
        val file = MultipartBody.Part.createFormData(
            "file", filename, bytes.toRequestBody(mime.toMediaType())
        )
        // Both text parts are sent as text/plain. A rotation of 90 goes out as the string "90",
        // and an empty caption still sends an empty part.
        return api.createDiaryPhotoPost(
            id      = diaryId,
            content = caption.toRequestBody("text/plain".toMediaType()),
            rotation = rotation.toString().toRequestBody("text/plain".toMediaType()),
            file    = file,
        )
    }

    /**
     * bytes() reads the whole PDF response into memory and closes the body. from and to are
     * optional bounds passed through as strings.
     */
    suspend fun exportDiaryPdf(diaryId: String, from: String?, to: String?): ByteArray =
        api.exportDiaryPdf(diaryId, from, to).bytes()

    /**
     * The body is a one-entry map {"content": content}, so only the text of the post is changed.
     */
    suspend fun updateDiaryPost(diaryId: String, postId: String, content: String): DiaryPostDto =
        api.updateDiaryPost(diaryId, postId, mapOf("content" to content))

    suspend fun deleteDiaryPost(diaryId: String, postId: String) {
        api.deleteDiaryPost(diaryId, postId)
    }

    /** Транскрипция аудио. */
    suspend fun transcribeAudio(
        audio: ByteArray,
        filename: String = "audio.m4a",
        mime: String = "audio/m4a",
    ): String {
        // The defaults describe an m4a recording. Callers that record in another format must pass
        // a matching filename and mime.
        val file = MultipartBody.Part.createFormData(
            "file", filename, audio.toRequestBody(mime.toMediaType())
        )
        // Only the transcript field of the response is returned, and any other fields are dropped.
        return api.transcribeAudio(file).transcript
    }

    // ── Habits (full definitions, usage) ────────────────────────────────────
    suspend fun createHabitFull(req: CreateHabitDefRequest): HabitDto =
        api.createHabit(req)

    /**
     * Sends a full CreateHabitDefRequest to the habit with this id, so the caller must supply
     * every field, not only the changed ones.
     */
    suspend fun updateHabit(id: String, req: CreateHabitDefRequest): HabitDto =
        api.updateHabit(id, req)

    /**
     * TagPatch wraps the single tag name. setRecurringTag uses the same wrapper for recurring
     * tasks.
     */
    suspend fun setHabitTag(id: String, tag: String): HabitDto =
        api.setHabitTag(id, TagPatch(tag))

    /**
     * Records the minutes spent on the habit for the given day and returns the server's
     * UsageResult.
     */
    suspend fun setHabitUsage(id: String, date: Int, minutes: Int): UsageResult =
        api.setHabitUsage(id, SetUsageRequest(date, minutes))

    /**
     * untilJd is passed as is, including null.
     */
    suspend fun pauseHabit(id: String, untilJd: Int?) {
        api.pauseHabit(id, PauseHabitRequest(untilJd))
    }

    suspend fun deleteHabit(id: String) {
        api.deleteHabit(id)
    }

    // ── Recurring tasks ─────────────────────────────────────────────────────
    suspend fun listRecurringTasks(): List<RecurringTaskDto> = api.listRecurringTasks()

    /**
     * The caller builds the full request, and this method adds nothing to it.
     */
    suspend fun createRecurringTask(req: CreateRecurringTaskRequest): RecurringTaskDto =
        api.createRecurringTask(req)

    /**
     * Works like pauseHabit, but on the recurring-task endpoint; a null untilJd is sent as null.
     */
    suspend fun pauseRecurringTask(id: String, untilJd: Int?) {
        api.pauseRecurringTask(id, PauseRecurringTaskRequest(untilJd))
    }

    suspend fun deleteRecurringTask(id: String) {
        api.deleteRecurringTask(id)
    }

    /** Назначить тег повторяющейся задаче. */
    suspend fun setRecurringTag(id: String, tag: String) {
        // Any response from the server is ignored, unlike setHabitTag, which returns the updated
        // habit.
        api.setRecurringTag(id, TagPatch(tag))
    }

    // ── Checklist ───────────────────────────────────────────────────────────

    suspend fun getChecklist(taskId: String): List<ChecklistItemDto> = api.getChecklist(taskId)

    /**
     * Adds one item with the given text to the task's checklist and returns the stored item.
     */
    suspend fun addChecklistItem(taskId: String, text: String): ChecklistItemDto =
        api.addChecklistItem(taskId, CreateChecklistRequest(text))

    /** Сгенерировать чек-лист для задачи на сервере. */
    suspend fun generateChecklist(taskId: String, source: String, transcript: String = ""): List<ChecklistItemDto> =
        api.generateChecklist(taskId, GenerateChecklistRequest(source, transcript))

    /**
     * text and done both default to null, so a caller can change one of them, but what the server
     * does with a null field is decided on its side.
     */
    suspend fun updateChecklistItem(id: String, text: String? = null, done: Boolean? = null): ChecklistItemDto =
        api.updateChecklistItem(id, UpdateChecklistRequest(text, done))

    /**
     * The item is addressed only by its own id. No task id is needed.
     */
    suspend fun deleteChecklistItem(id: String) {
        api.deleteChecklistItem(id)
    }
}
