/*
 * Request body for a new checklist item, carrying only its text.
 */
package ru.alrero.plnb.core.network

data class CreateChecklistRequest(val text: String)
