/*
 * Pairs an id with its detected tags; tags stays null when the JSON omits it.
 */
package ru.alrero.plnb.core.network

data class DetectTagsResult(
    val id: String,
    val tags: List<UserTagDto>?,
)
