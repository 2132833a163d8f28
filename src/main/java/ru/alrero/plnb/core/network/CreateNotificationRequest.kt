/*
 * Holds the JSON body for creating a notification; Gson maps taskId and fireAt to snake_case keys.
 */
package ru.alrero.plnb.core.network

import com.google.gson.annotations.SerializedName

/**
 * Only fireAt and title are required; taskId may stay null.
 */
data class CreateNotificationRequest(
    @SerializedName("task_id")  val taskId: String? = null,
    @SerializedName("fire_at")  val fireAt: String,
    val title: String,
    val body: String = "",
)
