/*
 * A chat entry whose file URL and MIME type are nullable and default to null.
 */
package ru.alrero.plnb.feature.planner.ui

data class ChatMsg(
    val role: String,
    val text: String,
    val createdAt: String = "",
    val fileUrl: String? = null,
    val fileMime: String? = null,
    val id: String = ""
)
