/*
 * Same shape as the habit pause body: one nullable paused_until integer.
 */
package ru.alrero.plnb.core.network

import com.google.gson.annotations.SerializedName

data class PauseRecurringTaskRequest(
    @SerializedName("paused_until") val pausedUntil: Int?
)
