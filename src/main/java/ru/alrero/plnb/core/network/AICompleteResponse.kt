/*
 * Response model with one string field, content, for AI completions.
 */
package ru.alrero.plnb.core.network

data class AICompleteResponse(val content: String)
