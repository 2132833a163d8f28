/*
 * Diary post from the network that may link to a task and an attached file; each link field can be
 * null independently.
 */
package ru.alrero.plnb.core.network

import com.google.gson.annotations.SerializedName

data class DiaryPostDto(
    val id: String,
    @SerializedName("diary_id") val diaryId: String,
    val content: String,
    @SerializedName("task_id") val taskId: String?,
    @SerializedName("task_title") val taskTitle: String?,
    @SerializedName("file_id") val fileId: String?,
    @SerializedName("file_url") val fileUrl: String?,
    @SerializedName("file_mime") val fileMime: String?,
    @SerializedName("role") val role: String = "user",
    @SerializedName("created_at") val createdAt: String,
)
