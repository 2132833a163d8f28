/*
 * Checklist item payload: an id, its text and a done flag.
 */
package ru.alrero.plnb.core.network

data class ChecklistItemDto(
    val id: String,
    val text: String,
    val done: Boolean,
)
