package ru.alrero.plnb.feature.planner.ui

import java.util.Comparator

import kotlin.Pair
import kotlin.comparisons.compareValues

import ru.alrero.plnb.core.network.UserTagDto

/**
 * Orders pairs ascending by the sortOrder of the [UserTagDto] in their first slot.
 */
internal class UserTagSortOrderComparator<T> : Comparator<T> {
    /**
     * Both arguments must be Pairs whose first element is a UserTagDto, or the casts throw
     * ClassCastException.
     */
    override fun compare(a: T, b: T): Int {
        val (ta, _) = a as Pair<*, *>
        val (tb, _) = b as Pair<*, *>
        val ia = ta as UserTagDto
        val ib = tb as UserTagDto
        return compareValues(ia.sortOrder, ib.sortOrder)
    }
}
