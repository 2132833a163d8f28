/*
 * Gson request body carrying chat text and an optional task id.
 */
package ru.alrero.plnb.core.network

import com.google.gson.annotations.SerializedName

data class GoalChatRequest(
    val text: String,
    @SerializedName("task_id") val taskId: String? = null
)
