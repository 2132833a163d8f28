/*
 * Provides a stateless suspend layer over ApiService for diaries, a diary's goal-node tree, chat,
 * posts, AI suggestions, checklists and voice routing. Most methods wrap their arguments in a
 * request object or map and return the API result unchanged. The post methods also build OkHttp
 * multipart parts from text and raw image bytes. Errors from the API are not caught here and
 * propagate to the calling coroutine.
 */
package ru.alrero.plnb.feature.diary.data

import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import ru.alrero.plnb.core.network.ApiService
import ru.alrero.plnb.core.network.CreateDiaryRequest
import ru.alrero.plnb.core.network.DiaryDto
import ru.alrero.plnb.core.network.DiaryPostDto
import ru.alrero.plnb.core.network.GoalChatRequest
import ru.alrero.plnb.core.network.NodeCreateReq
import ru.alrero.plnb.core.network.NodeUpdateReq
import ru.alrero.plnb.core.network.UpdateDiaryRequest

/**
 * Репозиторий для работы с дневниками и целями.
 * 
 * Обеспечивает доступ к:
 * - Дневникам: создание, получение списка, обновление, удаление
 * - Узлам дерева цели: создание, обновление, удаление, генерация узлов
 * - Чату: отправка сообщений, получение ответов
 * - Постам: создание с текстом и опциональным изображением
 * 
 * Все методы — suspend функции для вызова из корутин.
 */
@Singleton
class DiaryRepository @Inject constructor(
    private val api: ApiService,
) {
    // ─── Дневники ───────────────────────────────────────────────────────

    suspend fun getDiaries(): List<DiaryDto> = api.getDiaries()

    /**
     * With the defaults, createDiary("Run") sends an empty description, colour "#7B838F" and type
     * "personal".
     */
    suspend fun createDiary(
        name: String,
        description: String = "",
        color: String = "#7B838F",
        diaryType: String = "personal",
    ): DiaryDto = api.createDiary(
        CreateDiaryRequest(
            name = name,
            description = description,
            color = color,
            diaryType = diaryType,
        )
    )

    /**
     * Name, description and colour are always sent together, with no partial form.
     */
    suspend fun updateDiary(id: String, name: String, description: String, color: String): DiaryDto =
        api.updateDiary(id, UpdateDiaryRequest(name, description, color))

    /**
     * The API result is dropped, so callers get Unit.
     */
    suspend fun deleteDiary(id: String) { api.deleteDiary(id) }

    // ─── Diary chat ─────────────────────────────────────────────────────

    suspend fun sendChat(diaryId: String, text: String, taskId: String? = null) =
        api.chatGoal(diaryId, GoalChatRequest(text = text, taskId = taskId))

    // ─── Goal nodes ─────────────────────────────────────────────────────

    suspend fun goalNodes(id: String) = api.goalNodes(id)

    suspend fun createNode(id: String, parentId: String?, content: String, x: Float, y: Float) =
        api.createNode(id, NodeCreateReq(parentId, content, x, y))

    /**
     * Unlike createNode, x and y are nullable here, so an update may send them as null.
     */
    suspend fun updateNode(id: String, nid: String, content: String, x: Float?, y: Float?) =
        api.updateNode(id, nid, NodeUpdateReq(content, x, y))

    suspend fun deleteNode(id: String, nid: String) { api.deleteNode(id, nid) }

    suspend fun generateNodes(id: String, nid: String) = api.generateNodes(id, nid)

    /**
     * Only done is set here; content and coordinates use the request defaults.
     */
    suspend fun setNodeDone(id: String, nid: String, done: Boolean) =
        api.updateNode(id, nid, NodeUpdateReq(done = done))

    // ─── Diary posts ─────────────────────────────────────────────────────

    suspend fun getPosts(diaryId: String): List<DiaryPostDto> =
        api.getDiaryPosts(diaryId)

    /**
     * Each field is sent as its own text/plain part. A null taskId gives a null part, and the
     * image part is always null.
     */
    suspend fun createPost(diaryId: String, content: String, taskId: String? = null): DiaryPostDto {
        val textPart = content.toRequestBody("text/plain".toMediaType())
        val taskIdPart = taskId?.toRequestBody("text/plain".toMediaType())
        return api.createDiaryPost(diaryId, textPart, taskIdPart, null)
    }

    /**
     * Sends the same parts as createPost plus an image in form field "file". The file name is
     * always "photo.jpg", so a PNG sent with mimeType "image/png" keeps that name, and only the
     * part's media type shows the real format.
     */
    suspend fun createPostWithFile(
        diaryId: String,
        content: String,
        taskId: String? = null,
        imageBytes: ByteArray,
        mimeType: String = "image/jpeg",
    ): DiaryPostDto {
        val textPart   = content.toRequestBody("text/plain".toMediaType())
        val taskIdPart = taskId?.toRequestBody("text/plain".toMediaType())
        // toMediaType throws IllegalArgumentException on a malformed mimeType before any request
        // is sent.
        val mediaType  = mimeType.toMediaType()
        val imagePart  = MultipartBody.Part.createFormData(
            "file", "photo.jpg",
            imageBytes.toRequestBody(mediaType),
        )
        return api.createDiaryPost(diaryId, textPart, taskIdPart, imagePart)
    }

    /**
     * Builds the image part the same way as createPostWithFile. The request carries no text part.
     */
    suspend fun replacePostFile(
        diaryId: String,
        postId: String,
        imageBytes: ByteArray,
        mimeType: String = "image/jpeg",
    ): DiaryPostDto {
        val mediaType = mimeType.toMediaType()
        val imagePart = MultipartBody.Part.createFormData(
            "file", "photo.jpg",
            imageBytes.toRequestBody(mediaType),
        )
        return api.updateDiaryPostFile(diaryId, postId, imagePart)
    }

    /**
     * Text edits are sent as a one-entry map, separately from replacePostFile for the image.
     */
    suspend fun updatePost(diaryId: String, postId: String, content: String): DiaryPostDto =
        api.updateDiaryPost(diaryId, postId, mapOf("content" to content))

    suspend fun deletePost(diaryId: String, postId: String) {
        api.deleteDiaryPost(diaryId, postId)
    }

    // ─── AI suggest ──────────────────────────────────────────────────────

    suspend fun aiSuggest(diaryId: String) = api.diaryAiSuggest(diaryId)

    // ─── Checklist ───────────────────────────────────────────────────────

    suspend fun getChecklist(taskId: String) = api.getChecklist(taskId)

    // ─── Diary voice route ───────────────────────────────────────────────

    suspend fun voiceRoute(transcript: String) =
        api.diaryVoiceRoute(mapOf("transcript" to transcript))
}
