/*
 * Holds a summary string and a task count mapped from the tasks_created JSON key.
 */
package ru.alrero.plnb.core.network

import com.google.gson.annotations.SerializedName

data class VoiceProcessResult(
    val summary: String,
    @SerializedName("tasks_created") val tasksCreated: Int,
)
