/*
 * Request body that pairs an integer date with a count of minutes.
 */
package ru.alrero.plnb.core.network

data class SetUsageRequest(val date: Int, val minutes: Int)
