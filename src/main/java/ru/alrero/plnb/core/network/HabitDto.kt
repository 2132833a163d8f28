/*
 * Holds one habit as exchanged in JSON, and @SerializedName maps snake_case keys such as
 * done_today and period_type onto camelCase properties. Only id, title and color have to be given
 * when it is built in Kotlin. Every other property has a default or may be null, so a habit built
 * from just those three counts as daily, of kind normal, with target 1 and not done today.
 */
package ru.alrero.plnb.core.network

import com.google.gson.annotations.SerializedName

/**
 * As a data class, it compares equal by value, and copy() can change single fields.
 */
data class HabitDto(
    val id:           String,
    val title:        String,
    val color:        String,
    @SerializedName("done_today")   val doneToday:    Boolean = false,
    @SerializedName("done_count")   val doneCount:     Int = 0,
    @SerializedName("icon")         val icon:          String = "",
    @SerializedName("target_count") val targetCount:   Int = 1,
    @SerializedName("period_type")  val periodType:    String = "daily",
    @SerializedName("monthly_days") val monthlyDays:   List<Int>? = null,
    @SerializedName("weekly_days")  val weeklyDays:    List<String>? = null,
    @SerializedName("bi_weekly")    val biWeekly:      Boolean = false,
    @SerializedName("custom_count") val customCount:   Int? = null,
    @SerializedName("custom_unit")  val customUnit:    String? = null,
    val reminders:    List<String>? = null,
    val category:     String? = null,
    @SerializedName("habit_kind")   val habitKind:     String = "normal",
    @SerializedName("duration_min") val durationMin:   Int? = null,
    @SerializedName("app_package")  val appPackage:    String? = null,
    @SerializedName("app_label")    val appLabel:      String? = null,
    @SerializedName("usage_minutes")val usageMinutes:  Int = 0,
    @SerializedName("paused_until") val pausedUntil:   Int? = null,
    @SerializedName("platform")     val platform:      String = "",
    val tag:          String? = null,
)
