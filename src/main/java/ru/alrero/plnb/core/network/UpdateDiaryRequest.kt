package ru.alrero.plnb.core.network

import com.google.gson.annotations.SerializedName

// Diaries
data class UpdateDiaryRequest(
    val name: String?,
    val description: String?,
    val color: String?,
    @SerializedName("diary_type") val diaryType: String? = null,
)
