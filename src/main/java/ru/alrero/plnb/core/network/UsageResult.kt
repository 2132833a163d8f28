package ru.alrero.plnb.core.network

import com.google.gson.annotations.SerializedName

// ── Habits ───────────────────────────────────────────────────────────────────
data class UsageResult(
    @SerializedName("habit_id") val habitId: String,
    val date: Int,
    val minutes: Int,
    @SerializedName("duration_min") val durationMin: Int,
    val done: Boolean,
    @SerializedName("just_completed") val justCompleted: Boolean = false,
    val message: String? = null,
)
