/*
 * Item pair of an id and a title, used in tag detection.
 */
package ru.alrero.plnb.core.network

data class DetectTagsItem(
    val id: String,
    val title: String,
)
