package ru.alrero.plnb.core.network

import com.google.gson.annotations.SerializedName

/**
 * The archived and deleted flags come with optional timestamps and default to false. A task with
 * no list gets an empty list name. The timestamps stay as raw strings. Every field has a default,
 * so Gson builds the task through the no-argument constructor and a missing key keeps its default.
 */
data class TaskDto(
    val id: String = "",
    val title: String = "",
    val tag: String = "",
    val color: String = "",
    @SerializedName("list_name") val listName: String = "",
    val day: Int? = null,
    val done: Boolean = false,
    val min: Int = 0,
    @SerializedName("created_at") val createdAt: String = "",
    @SerializedName("updated_at") val updatedAt: String = "",
    @SerializedName("archived") val archived: Boolean = false,
    @SerializedName("archived_at") val archivedAt: String? = null,
    @SerializedName("deleted") val deleted: Boolean = false,
    @SerializedName("deleted_at") val deletedAt: String? = null,
    @SerializedName("checklist_count") val checklistCount: Int = 0,
)
