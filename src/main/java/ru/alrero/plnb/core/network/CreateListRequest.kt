/*
 * Carries the name and color sent when creating a list.
 */
package ru.alrero.plnb.core.network

data class CreateListRequest(
    val name: String,
    val color: String,
)
