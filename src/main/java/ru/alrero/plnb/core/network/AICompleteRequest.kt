/*
 * Body for aiComplete; stream stays false unless the caller sets it.
 */
package ru.alrero.plnb.core.network

data class AICompleteRequest(
    val system: String,
    val messages: List<Message>,
    val stream: Boolean = false,
)
