/*
 * Pairs one diary message's role with its text content.
 */
package ru.alrero.plnb.core.network

data class DiaryMessageRequest(
    val role: String,
    val content: String,
)
