/*
 * Describes the server's REST API as suspend Retrofit functions grouped by area: auth, tasks,
 * diaries and their posts, goal nodes, checklists, user tags, habits, recurring tasks, lists,
 * quotes, Telegram, device apps, notifications, files and voice. Retrofit turns these annotations
 * into the ApiService provided by NetworkModule, so every call runs on the shared OkHttp client
 * and its interceptors. Gson decodes each JSON response into the declared type. Functions with no
 * return type discard the body, and any non-2xx status is thrown from the suspend call as an
 * HttpException.
 */
package ru.alrero.plnb.core.network

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

/**
 * Paths carry no leading slash, so they resolve relative to the base URL, including any path it
 * has.
 */
interface ApiService {

    // ── Auth ──────────────────────────────────────────────────────────────────
    @POST("api/auth/login")
    suspend fun login(@Body req: LoginRequest): AuthResponse

    @POST("api/auth/register")
    suspend fun register(@Body req: RegisterRequest): AuthResponse

    /**
     * Exchanges a RefreshRequest for a new AuthResponse, the same shape that login and register
     * return.
     */
    @POST("api/auth/refresh")
    suspend fun refresh(@Body req: RefreshRequest): AuthResponse

    /**
     * Sends the same RefreshRequest body as refresh; the reply body is discarded.
     */
    @POST("api/auth/logout")
    suspend fun logout(@Body req: RefreshRequest)

    @GET("api/auth/me")
    suspend fun me(): UserDto

    /**
     * Shares the path of me(); only the DELETE method separates removing the account from reading
     * it.
     */
    @DELETE("api/auth/me")
    suspend fun deleteAccount()

    // ── Tasks ─────────────────────────────────────────────────────────────────
    @GET("api/stats")
    suspend fun getStats(): StatsDto

    /**
     * The today value is always sent as a query parameter, because it is a non-null Int.
     */
    @GET("api/tasks")
    suspend fun getTasks(@Query("today") today: Int): List<TaskDto>

    @POST("api/tasks")
    suspend fun createTask(@Body req: CreateTaskRequest): TaskDto

    @PUT("api/tasks/{id}")
    suspend fun updateTask(@Path("id") id: String, @Body req: UpdateTaskRequest): TaskDto

    @DELETE("api/tasks/{id}")
    suspend fun deleteTask(@Path("id") id: String)

    /**
     * The search text is sent percent-encoded in the q query parameter.
     */
    @GET("api/tasks/search")
    suspend fun searchTasks(@Query("q") q: String): List<TaskDto>

    // ── Diaries ───────────────────────────────────────────────────────────────
    @GET("api/diaries")
    suspend fun getDiaries(): List<DiaryDto>

    @POST("api/diaries")
    suspend fun createDiary(@Body req: CreateDiaryRequest): DiaryDto

    @PUT("api/diaries/{id}")
    suspend fun updateDiary(@Path("id") id: String, @Body req: UpdateDiaryRequest): DiaryDto

    @DELETE("api/diaries/{id}")
    suspend fun deleteDiary(@Path("id") id: String)

    // ── Goal chat ─────────────────────────────────────────────────────────────
    @POST("api/diaries/{id}/chat")
    suspend fun chatGoal(@Path("id") id: String, @Body req: GoalChatRequest): GoalChatResponse

    // ── Diary posts ───────────────────────────────────────────────────────────
    @GET("api/diaries/{id}/posts")
    suspend fun getDiaryPosts(@Path("id") id: String): List<DiaryPostDto>

    /**
     * Text messages go to a JSON endpoint beside the multipart posts endpoint, yet they come back
     * as the same DiaryPostDto.
     */
    @POST("api/diaries/{id}/messages")
    suspend fun addDiaryMessage(@Path("id") id: String, @Body req: DiaryMessageRequest): DiaryPostDto

    /**
     * Multipart: Retrofit leaves out the task_id and file parts when they are null, so a text-only
     * post sends just content; file must carry its own part name.
     */
    @Multipart
    @POST("api/diaries/{id}/posts")
    suspend fun createDiaryPost(
        @Path("id") id: String,
        @Part("content") content: RequestBody,
        @Part("task_id") taskId: RequestBody?,
        @Part file: MultipartBody.Part?,
    ): DiaryPostDto

    /**
     * Uses the same endpoint as createDiaryPost, but the file is required and a rotation part
     * takes the place of task_id.
     */
    @Multipart
    @POST("api/diaries/{id}/posts")
    suspend fun createDiaryPhotoPost(
        @Path("id") id: String,
        @Part("content") content: RequestBody,
        @Part("rotation") rotation: RequestBody,
        @Part file: MultipartBody.Part,
    ): DiaryPostDto

    /**
     * Replaces only the attached file of an existing post through its /file subpath.
     */
    @Multipart
    @PATCH("api/diaries/{id}/posts/{pid}/file")
    suspend fun updateDiaryPostFile(
        @Path("id") id: String,
        @Path("pid") pid: String,
        @Part file: MultipartBody.Part,
    ): DiaryPostDto

    /**
     * Gson writes the map as one flat JSON object of string fields, so the caller chooses the keys
     * sent.
     */
    @PUT("api/diaries/{id}/posts/{pid}")
    suspend fun updateDiaryPost(
        @Path("id") id: String,
        @Path("pid") pid: String,
        @Body req: Map<String, String>,
    ): DiaryPostDto

    @DELETE("api/diaries/{id}/posts/{pid}")
    suspend fun deleteDiaryPost(@Path("id") id: String, @Path("pid") pid: String)

    // ── AI ────────────────────────────────────────────────────────────────────
    @POST("api/diaries/{id}/ai-suggest")
    suspend fun diaryAiSuggest(@Path("id") id: String): AISuggestResponse

    /**
     * "voice" here is a literal segment, not a diary id; the body is a flat string map.
     */
    @POST("api/diaries/voice")
    suspend fun diaryVoiceRoute(@Body req: Map<String, String>): VoiceRouteResponse

    @POST("api/ai/complete")
    suspend fun aiComplete(@Body req: AICompleteRequest): AICompleteResponse

    // ── Uploads ───────────────────────────────────────────────────────────────
    @Multipart
    @POST("api/files")
    suspend fun uploadFile(@Part file: MultipartBody.Part): FileDto

    // ── User tags ─────────────────────────────────────────────────────────────
    @POST("api/user-tags/detect-batch")
    suspend fun detectTagsBatch(@Body items: List<DetectTagsItem>): List<DetectTagsResult>

    @GET("api/user-tags")
    suspend fun getUserTags(): List<UserTagDto>

    @POST("api/user-tags")
    suspend fun createUserTag(@Body req: UserTagDto): UserTagDto

    /**
     * The tag name is percent-encoded into the path, so spaces or slashes in it do not split the
     * URL.
     */
    @DELETE("api/user-tags/{name}")
    suspend fun deleteUserTag(@Path("name") name: String)

    @POST("api/user-tags/reorder")
    suspend fun reorderUserTags(@Body req: ReorderTagsRequest): List<UserTagDto>

    @POST("api/user-tags/reset-moods")
    suspend fun resetTagMoods()

    @POST("api/user-tags/suggest")
    suspend fun suggestTagSetup(@Body req: TagSuggestRequest): TagSuggestionsDto

    /**
     * Habits are listed for the date sent as an integer query parameter.
     */
    @GET("api/habits")
    suspend fun listHabits(@Query("date") date: Int): List<HabitDto>

    @POST("api/habits")
    suspend fun createHabit(@Body req: CreateHabitDefRequest): HabitDto

    /**
     * updateHabit and setHabitTag hit the same PATCH path; only the body type differs,
     * CreateHabitDefRequest or TagPatch.
     */
    @PATCH("api/habits/{id}")
    suspend fun updateHabit(@Path("id") id: String, @Body req: CreateHabitDefRequest): HabitDto

    @DELETE("api/habits/{id}")
    suspend fun deleteHabit(@Path("id") id: String)

    /**
     * Pausing uses its own /pause subpath and discards the reply.
     */
    @PATCH("api/habits/{id}/pause")
    suspend fun pauseHabit(@Path("id") id: String, @Body req: PauseHabitRequest)

    @PATCH("api/habits/{id}")
    suspend fun setHabitTag(@Path("id") id: String, @Body body: TagPatch): HabitDto

    /**
     * Shares its PATCH path with pauseRecurringTask; the TagPatch body alone sets it apart.
     */
    @PATCH("api/recurring-tasks/{id}")
    suspend fun setRecurringTag(@Path("id") id: String, @Body body: TagPatch)

    @POST("api/habits/state")
    suspend fun setHabitState(@Body req: SetHabitRequest)

    /**
     * Gson builds nested string-keyed maps of Boolean from whatever keys the server sends.
     */
    @GET("api/habits/state")
    suspend fun getHabitStates(): Map<String, Map<String, Boolean>>

    @GET("api/recurring-tasks")
    suspend fun listRecurringTasks(): List<RecurringTaskDto>

    @POST("api/recurring-tasks")
    suspend fun createRecurringTask(@Body req: CreateRecurringTaskRequest): RecurringTaskDto

    @DELETE("api/recurring-tasks/{id}")
    suspend fun deleteRecurringTask(@Path("id") id: String)

    @PATCH("api/recurring-tasks/{id}")
    suspend fun pauseRecurringTask(@Path("id") id: String, @Body req: PauseRecurringTaskRequest)

    /**
     * Sends the raw ParseTaskRequest and receives one TaskDto back.
     */
    @POST("api/tasks/parse")
    suspend fun parseAndCreateTask(@Body req: ParseTaskRequest): TaskDto

    // ── Backlog lists ─────────────────────────────────────────────────────────
    @GET("api/backlog-lists")
    suspend fun getBacklogLists(): List<BacklogListDto>

    /**
     * BacklogListDto serves both as the request body and as the decoded reply.
     */
    @POST("api/backlog-lists")
    suspend fun createBacklogList(@Body req: BacklogListDto): BacklogListDto

    @DELETE("api/backlog-lists/{name}")
    suspend fun deleteBacklogList(@Path("name") name: String)

    // ── Custom Lists ──────────────────────────────────────────────────────────
    @GET("api/lists")
    suspend fun getLists(): List<CustomListDto>

    @POST("api/lists")
    suspend fun createList(@Body req: CreateListRequest): CustomListDto

    /**
     * Unlike deleteBacklogList, the list name travels as a name query parameter rather than a path
     * segment.
     */
    @DELETE("api/lists")
    suspend fun deleteList(@Query("name") name: String)

    // ── Goals nodes ───────────────────────────────────────────────────────────
    @GET("api/diaries/{id}/nodes")
    suspend fun goalNodes(@Path("id") id: String): List<GoalNodeDto>

    @POST("api/diaries/{id}/nodes")
    suspend fun createNode(@Path("id") id: String, @Body req: NodeCreateReq): GoalNodeDto

    @PATCH("api/diaries/{id}/nodes/{nid}")
    suspend fun updateNode(@Path("id") id: String, @Path("nid") nid: String, @Body req: NodeUpdateReq): GoalNodeDto

    @DELETE("api/diaries/{id}/nodes/{nid}")
    suspend fun deleteNode(@Path("id") id: String, @Path("nid") nid: String)

    /**
     * A POST with no body; it returns a list of GoalNodeDto rather than a single node.
     */
    @POST("api/diaries/{id}/nodes/{nid}/generate")
    suspend fun generateNodes(@Path("id") id: String, @Path("nid") nid: String): List<GoalNodeDto>

    /**
     * Lives under the task path like getChecklist, but it is a POST that returns the whole
     * generated list.
     */
    @POST("api/tasks/{id}/checklist/generate")
    suspend fun generateChecklist(@Path("id") id: String, @Body req: GenerateChecklistRequest): List<ChecklistItemDto>

    // ── Checklist ─────────────────────────────────────────────────────────────
    @GET("api/tasks/{id}/checklist")
    suspend fun getChecklist(@Path("id") id: String): List<ChecklistItemDto>

    @POST("api/tasks/{id}/checklist")
    suspend fun addChecklistItem(@Path("id") id: String, @Body req: CreateChecklistRequest): ChecklistItemDto

    /**
     * Checklist items are edited and deleted by their own id alone, not nested under the task
     * path.
     */
    @PATCH("api/checklist/{id}")
    suspend fun updateChecklistItem(@Path("id") id: String, @Body req: UpdateChecklistRequest): ChecklistItemDto

    @DELETE("api/checklist/{id}")
    suspend fun deleteChecklistItem(@Path("id") id: String)

    @Streaming
    @GET("api/diaries/{id}/pdf")
    suspend fun exportDiaryPdf(
        @Path("id") id: String,
        @Query("from") from: String?,
        @Query("to") to: String?,
    ): ResponseBody

    // ── Quotes ────────────────────────────────────────────────────────────────
    @GET("api/quotes")
    suspend fun getQuotes(@Query("seed") seed: Long, @Query("page") page: Int): QuotesPageDto

    /**
     * Favorites decode into the same QuotesPageDto type as the paged getQuotes listing.
     */
    @GET("api/quotes/favorites")
    suspend fun getFavoriteQuotes(): QuotesPageDto

    @POST("api/quotes/favorites")
    suspend fun addFavoriteQuote(@Body req: QuoteDto): QuoteDto

    @DELETE("api/quotes/favorites/{id}")
    suspend fun deleteFavoriteQuote(@Path("id") id: String)

    // ── Telegram ───────────────────────────────────────────────────────────────
    @GET("api/telegram/status")
    suspend fun telegramStatus(): TelegramStatusDto

    /**
     * A POST without a body; the generated code arrives in TelegramCodeDto.
     */
    @POST("api/telegram/generate-code")
    suspend fun telegramGenerateCode(): TelegramCodeDto

    /**
     * Disconnecting is a DELETE on the connect path, with no body in either direction.
     */
    @DELETE("api/telegram/connect")
    suspend fun telegramDisconnect()

    @GET("api/telegram/mappings")
    suspend fun telegramMappings(): List<TelegramMappingDto>

    @DELETE("api/telegram/mappings/{contact}")
    suspend fun telegramDeleteMapping(@Path("contact") contact: String)

    // ── Device apps ────────────────────────────────────────────────────────────
    @POST("api/device-apps")
    suspend fun syncDeviceApps(@Body req: DeviceAppsSyncReq)

    /**
     * Reads from the same path that syncDeviceApps posts to.
     */
    @GET("api/device-apps")
    suspend fun deviceApps(): List<DeviceAppDto>

    // ── Notifications ──────────────────────────────────────────────────────────
    @GET("api/notifications")
    suspend fun getNotifications(): List<NotificationDto>

    @POST("api/notifications")
    suspend fun createNotification(@Body req: CreateNotificationRequest): NotificationDto

    @DELETE("api/notifications/{id}")
    suspend fun deleteNotification(@Path("id") id: String)

    /**
     * POSTs usage for one habit id and decodes a UsageResult.
     */
    @POST("api/habits/{id}/usage")
    suspend fun setHabitUsage(@Path("id") id: String, @Body req: SetUsageRequest): UsageResult

    // ── Files ─────────────────────────────────────────────────────────────────
    @GET("api/files")
    suspend fun getFiles(): List<FileDto>

    @DELETE("api/files/{id}")
    suspend fun deleteFile(@Path("id") id: String)

    @POST("api/voice/process")
    suspend fun processVoiceMemo(@Body req: VoiceMemoRequest): VoiceProcessResult

    /**
     * Sends the audio as a single multipart part and decodes a TranscriptResponse;
     * processVoiceMemo posts JSON instead.
     */
    @Multipart
    @POST("api/voice/transcribe")
    suspend fun transcribeAudio(@Part file: MultipartBody.Part): TranscriptResponse
}
