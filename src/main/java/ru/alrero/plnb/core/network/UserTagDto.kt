/*
 * Describes a user tag for Gson to serialize: three Int fields map to snake_case JSON keys, and
 * keywords may be null.
 */
package ru.alrero.plnb.core.network

import com.google.gson.annotations.SerializedName

data class UserTagDto(
    val name: String,
    val color: String,
    val keywords: List<String>? = null,
    @SerializedName("sort_order") val sortOrder: Int = 0,
    @SerializedName("base_score") val baseScore: Int = 0,
    @SerializedName("done_count") val doneCount: Int = 0,
    val mood: Int = 0,
)
