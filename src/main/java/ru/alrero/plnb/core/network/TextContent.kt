/*
 * Holds a text item; type defaults to "text" when the caller omits it.
 */
package ru.alrero.plnb.core.network

data class TextContent(
    val type: String = "text",
    val text: String,
)
