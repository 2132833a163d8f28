/*
 * New-diary body; the defaults give an empty description, colour #7B838F and diary_type personal.
 */
package ru.alrero.plnb.core.network

import com.google.gson.annotations.SerializedName

data class CreateDiaryRequest(
    val name: String,
    val description: String = "",
    val color: String = "#7B838F",
    @SerializedName("diary_type") val diaryType: String = "personal",
)
