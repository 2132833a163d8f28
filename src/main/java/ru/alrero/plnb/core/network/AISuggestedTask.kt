/*
 * One suggested task; day is nullable, so a suggestion may come without one.
 */
package ru.alrero.plnb.core.network

data class AISuggestedTask(
    val title: String,
    val tag: String,
    val day: Int?,
)
