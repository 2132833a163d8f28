/*
 * Creates a post, uploading the image bytes when present, prepends it to the state's posts and
 * reloads diaries; failures go to the state's error.
 */
package ru.alrero.plnb.feature.diary.ui

import android.util.Log
import kotlinx.coroutines.flow.update

/** Создаёт пост (с прикреплением изображения или без). */
suspend fun DiaryViewModel.createPostWork(imageBytes: ByteArray?, diaryId: String, content: String, taskId: String?) {
    // Only image posts set the uploading flag; blank text without an image returns before any
    // state change.
    if (imageBytes != null) _state.update { it.copy(isUploading = true) }
    try {
        val post = if (imageBytes != null) {
            repo.createPostWithFile(diaryId, content, taskId, imageBytes)
        } else if (content.isNotBlank()) {
            repo.createPost(diaryId, content, taskId)
        } else return
        _state.update { it.copy(posts = listOf(post) + it.posts, isUploading = false) }
        loadDiaries()
    } catch (e: Exception) {
        Log.e("DiaryVM", "createPost failed: ${e.message}")
        _state.update { it.copy(isUploading = false, error = e.message) }
    }
}
