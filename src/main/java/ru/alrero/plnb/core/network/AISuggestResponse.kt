/*
 * Decoded reply of diaryAiSuggest, holding the list of suggested tasks.
 */
package ru.alrero.plnb.core.network

data class AISuggestResponse(
    val tasks: List<AISuggestedTask>,
)
