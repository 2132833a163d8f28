/*
 * Request body with the raw text to parse; the user tags, backlog list names and forced list name
 * are optional and default to null.
 */
package ru.alrero.plnb.core.network

import com.google.gson.annotations.SerializedName

data class ParseTaskRequest(
    val raw: String,
    @SerializedName("user_tags") val userTags: List<UserTagDto>? = null,
    @SerializedName("backlog_lists") val backlogLists: List<String>? = null,
    @SerializedName("force_list_name") val forceListName: String? = null
)
