/*
 * Wraps a transcript string, which is empty when the constructor omits it.
 */
package ru.alrero.plnb.core.network

data class TranscriptResponse(val transcript: String = "")
