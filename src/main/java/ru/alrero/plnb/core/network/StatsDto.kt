/*
 * Summary counters decoded from JSON with snake_case keys.
 */
package ru.alrero.plnb.core.network

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a bare StatsDto() yields all zeros.
 */
data class StatsDto(
    @SerializedName("done_tasks") val doneTasks: Int = 0,
    @SerializedName("habit_checkins") val habitCheckins: Int = 0,
    @SerializedName("recurring_tasks") val recurringTasks: Int = 0,
    @SerializedName("active_habits") val activeHabits: Int = 0,
    val score: Int = 0,
)
