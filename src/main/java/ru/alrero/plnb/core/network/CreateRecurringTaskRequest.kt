/*
 * Request body for creating a recurring task; Gson maps the snake_case JSON keys onto the
 * camelCase properties through @SerializedName.
 */
package ru.alrero.plnb.core.network

import com.google.gson.annotations.SerializedName

/**
 * Nullable schedule fields default to null, and Gson's default settings leave null fields out of
 * the JSON, while biWeekly, tag and color are always written because they are non-null.
 */
data class CreateRecurringTaskRequest(
    val title: String,
    @SerializedName("period_type") val periodType: String,
    @SerializedName("monthly_days") val monthlyDays: List<Int>? = null,
    @SerializedName("weekly_days")  val weeklyDays: List<String>? = null,
    @SerializedName("bi_weekly")    val biWeekly: Boolean = false,
    @SerializedName("custom_count") val customCount: Int? = null,
    @SerializedName("custom_unit")  val customUnit: String? = null,
    @SerializedName("first_days")   val firstDays: List<Int>? = null,
    @SerializedName("end_date")   val endDate: Int? = null,
    val tag: String = "",
    val color: String = "",
    @SerializedName("remind_min") val remindMin: Int? = null,
)
