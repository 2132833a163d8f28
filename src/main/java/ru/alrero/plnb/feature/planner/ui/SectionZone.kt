/*
 * Pairs an optional jd with a top coordinate as one immutable value.
 */
package ru.alrero.plnb.feature.planner.ui

internal data class SectionZone(val jd: Int?, val top: Float)
