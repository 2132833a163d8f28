/*
 * Gson maps the snake_case keys onto these fields; fireAt and createdAt stay unparsed strings, and
 * only taskId may be null.
 */
package ru.alrero.plnb.core.network

import com.google.gson.annotations.SerializedName

data class NotificationDto(
    val id: String,
    @SerializedName("task_id") val taskId: String?,
    @SerializedName("fire_at") val fireAt: String,
    val title: String,
    val body: String,
    val sent: Boolean,
    @SerializedName("created_at") val createdAt: String
)
