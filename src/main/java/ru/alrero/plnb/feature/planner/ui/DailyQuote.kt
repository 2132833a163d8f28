package ru.alrero.plnb.feature.planner.ui

/**
 * Data class; equality compares both text and author.
 */
internal data class DailyQuote(val text: String, val author: String)
