/*
 * Request body carrying a single paused_until value, which may be null.
 */
package ru.alrero.plnb.core.network

import com.google.gson.annotations.SerializedName

data class PauseHabitRequest(
    @SerializedName("paused_until") val pausedUntil: Int?
)
