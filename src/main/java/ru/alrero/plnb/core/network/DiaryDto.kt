/*
 * Diary record from the network; Gson maps its snake_case JSON keys onto these camelCase
 * properties.
 */
package ru.alrero.plnb.core.network

import com.google.gson.annotations.SerializedName

data class DiaryDto(
    val id: String,
    val name: String,
    val description: String,
    val color: String,
    @SerializedName("diary_type") val diaryType: String = "personal",
    @SerializedName("posts_count") val postsCount: Int = 0,
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("updated_at") val updatedAt: String,
)
