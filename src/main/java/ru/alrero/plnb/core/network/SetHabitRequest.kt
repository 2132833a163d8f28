/*
 * Marks a habit for one integer date; count defaults to zero when Kotlin code leaves it out.
 */
package ru.alrero.plnb.core.network

import com.google.gson.annotations.SerializedName

data class SetHabitRequest(val date: Int, @SerializedName("habit_id") val habitId: String, val done: Boolean, val count: Int = 0)
