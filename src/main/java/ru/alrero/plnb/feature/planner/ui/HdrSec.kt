/*
 * A section header with a key, a title and an optional badge; isDone defaults to false.
 */
package ru.alrero.plnb.feature.planner.ui

internal data class HdrSec(val key: String, val title: String, val badge: String?, val isDone: Boolean = false)
