/*
 * Carries one recurring task in JSON, with Gson mapping snake_case keys onto these camelCase
 * properties.
 */
package ru.alrero.plnb.core.network

import com.google.gson.annotations.SerializedName

/**
 * The day lists, custom count and custom unit are nullable, so a schedule may fill only some of
 * them; biWeekly defaults to false.
 */
data class RecurringTaskDto(
    val id: String,
    val title: String,
    @SerializedName("period_type") val periodType: String,
    @SerializedName("monthly_days") val monthlyDays: List<Int>?,
    @SerializedName("weekly_days") val weeklyDays: List<String>?,
    @SerializedName("bi_weekly") val biWeekly: Boolean = false,
    @SerializedName("custom_count") val customCount: Int?,
    @SerializedName("custom_unit") val customUnit: String?,
    val tag: String,
    val color: String,
    val active: Boolean,
    @SerializedName("paused_until") val pausedUntil: Int? = null,
    @SerializedName("end_date") val endDate: Int? = null,
    @SerializedName("remind_min") val remindMin: Int? = null,
)
