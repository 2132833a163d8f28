/*
 * Minimal diary record holding only its id, name and description.
 */
package ru.alrero.plnb.core.network

data class GalleryDiaryEntry(
    val id: String,
    val name: String,
    val description: String,
)
