/*
 * Immutable name and colour pair; equality compares both string fields.
 */
package ru.alrero.plnb.core.data

data class UserTag(
    val name: String,
    val color: String,
)
