/*
 * Orders pairs by their Double second value, largest first, so (x, 0.9) comes before (y, 0.2).
 */
package ru.alrero.plnb.feature.planner.ui

import kotlin.Pair
import kotlin.comparisons.compareValues

internal class SecondDescendingComparator : Comparator<Pair<Any?, Double>> {
    override fun compare(a: Pair<Any?, Double>, b: Pair<Any?, Double>) =
        compareValues(b.second, a.second)
}
