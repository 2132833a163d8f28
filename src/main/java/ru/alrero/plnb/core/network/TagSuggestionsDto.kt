/*
 * Groups keyword, habit and recurring suggestions; each list defaults to empty.
 */
package ru.alrero.plnb.core.network

data class TagSuggestionsDto(
    val keywords: List<String> = emptyList(),
    val habits: List<SuggestedHabitDto> = emptyList(),
    val recurring: List<SuggestedRecurringDto> = emptyList(),
)
