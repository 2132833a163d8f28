/*
 * Backlog list payload: a display name and a colour string.
 */
package ru.alrero.plnb.core.network

data class BacklogListDto(
    val name: String,
    val color: String,
)
