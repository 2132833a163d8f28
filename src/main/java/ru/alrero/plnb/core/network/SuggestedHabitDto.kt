/*
 * Holds one suggested habit decoded from JSON, mapping snake_case keys to fields; a missing key
 * keeps its default, a daily period with target count one.
 */
package ru.alrero.plnb.core.network

import com.google.gson.annotations.SerializedName

data class SuggestedHabitDto(
    val title: String = "",
    @SerializedName("period_type") val periodType: String = "daily",
    @SerializedName("weekly_days") val weeklyDays: List<String>? = null,
    @SerializedName("monthly_days") val monthlyDays: List<Int>? = null,
    @SerializedName("target_count") val targetCount: Int = 1,
)
