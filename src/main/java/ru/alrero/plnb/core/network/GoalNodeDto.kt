/*
 * Gson-mapped goal node with text, an optional parent link and a 2D position.
 */
package ru.alrero.plnb.core.network

import com.google.gson.annotations.SerializedName

data class GoalNodeDto(
    val id: String,
    @SerializedName("diary_id") val diaryId: String,
    @SerializedName("parent_id") val parentId: String?,
    val content: String,
    @SerializedName("pos_x") val posX: Float,
    @SerializedName("pos_y") val posY: Float,
    @SerializedName("done") val done: Boolean = false
)
