/*
 * Pairs a source string with a transcript that Kotlin callers may omit.
 */
package ru.alrero.plnb.core.network

data class GenerateChecklistRequest(
    val source: String,
    val transcript: String = "",
)
