/*
 * Holds one suggested recurring item decoded from JSON; it matches the habit suggestion but has no
 * target count.
 */
package ru.alrero.plnb.core.network

import com.google.gson.annotations.SerializedName

data class SuggestedRecurringDto(
    val title: String = "",
    @SerializedName("period_type") val periodType: String = "daily",
    @SerializedName("weekly_days") val weeklyDays: List<String>? = null,
    @SerializedName("monthly_days") val monthlyDays: List<Int>? = null,
)
