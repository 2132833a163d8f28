package ru.alrero.plnb.feature.planner.ui

/**
 * Private data class; equality compares both text and author.
 */
private data class DailyQuote(val text: String, val author: String)
