/*
 * Holds one page of quotes with its seed, page, total and hasMore flag; absent keys leave empty or
 * zero defaults.
 */
package ru.alrero.plnb.core.network

import com.google.gson.annotations.SerializedName

data class QuotesPageDto(
    val quotes: List<QuoteDto> = emptyList(),
    val seed: Long = 0,
    val page: Int = 0,
    val total: Int = 0,
    @SerializedName("has_more") val hasMore: Boolean = false
)
