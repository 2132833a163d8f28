/*
 * Request body for creating a single task; every field except title has a default, so callers may
 * pass only a title.
 */
package ru.alrero.plnb.core.network

import com.google.gson.annotations.SerializedName

data class CreateTaskRequest(
    val id: String? = null,
    val title: String,
    val tag: String = "Входящие",
    val color: String = "#7B838F",
    @SerializedName("list_name") val listName: String = "",
    val day: Int? = null,
    val done: Boolean = false,
    val min: Int = 30,
)
