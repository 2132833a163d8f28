/*
 * Holds the JSON body for creating a habit definition. Gson writes each property under its
 * @SerializedName key, which is snake_case, and under the plain property name where no annotation
 * is given.
 */
package ru.alrero.plnb.core.network

import com.google.gson.annotations.SerializedName

/**
 * Only title and color have no default. For example, CreateHabitDefRequest(title, color) sends
 * targetCount 1, periodType "daily", habitKind "normal", platform "android", biWeekly false, and
 * null for every nullable field.
 */
data class CreateHabitDefRequest(
    val title: String,
    val color: String,
    @SerializedName("target_count")  val targetCount: Int = 1,
    @SerializedName("period_type")   val periodType: String = "daily",
    @SerializedName("monthly_days")  val monthlyDays: List<Int>? = null,
    @SerializedName("weekly_days")   val weeklyDays: List<String>? = null,
    @SerializedName("bi_weekly")     val biWeekly: Boolean = false,
    @SerializedName("custom_count")  val customCount: Int? = null,
    @SerializedName("custom_unit")   val customUnit: String? = null,
    val reminders: List<String>? = null,
    val category: String? = null,
    @SerializedName("habit_kind")    val habitKind: String = "normal",
    @SerializedName("duration_min")  val durationMin: Int? = null,
    @SerializedName("app_package")     val appPackage: String? = null,
    @SerializedName("app_label")       val appLabel: String? = null,
    @SerializedName("usage_baseline")  val usageBaseline: Int? = null,
    @SerializedName("baseline_date")   val baselineDate: Int? = null,
    @SerializedName("platform")      val platform: String = "android",
    val tag: String = "",
)
