/*
 * Pairs a role string with message text; data-class equality compares both fields.
 */
package ru.alrero.plnb.feature.planner.ui

data class ChatMessage(val role: String, val text: String)
