/*
 * Holds one quote; every field has a default, so absent JSON keys leave empty strings or false.
 */
package ru.alrero.plnb.core.network

data class QuoteDto(
    val id: String = "",
    val text: String = "",
    val author: String = "",
    val fav: Boolean = false
)
