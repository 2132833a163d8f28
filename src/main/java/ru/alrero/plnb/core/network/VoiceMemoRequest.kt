/*
 * Bundles a transcript with optional user tags and backlog list names, serialized under snake_case
 * keys.
 */
package ru.alrero.plnb.core.network

import com.google.gson.annotations.SerializedName

data class VoiceMemoRequest(
    val transcript: String,
    @SerializedName("user_tags") val userTags: List<UserTagDto>? = null,
    @SerializedName("backlog_lists") val backlogLists: List<String>? = null,
)
