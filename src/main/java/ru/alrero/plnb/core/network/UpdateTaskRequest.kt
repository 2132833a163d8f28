/*
 * Carries optional task fields for an update; each defaults to null, and timeMin goes out as
 * time_min.
 */
package ru.alrero.plnb.core.network

import com.google.gson.annotations.SerializedName

data class UpdateTaskRequest(
    val title: String? = null,
    val tag: String? = null,
    val color: String? = null,
    val day: Int? = null,
    val done: Boolean? = null,
    val min: Int? = null,
    val archived: Boolean? = null,
    @SerializedName("time_min") val timeMin: Int? = null,
)
