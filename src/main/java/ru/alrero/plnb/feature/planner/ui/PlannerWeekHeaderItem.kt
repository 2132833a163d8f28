package ru.alrero.plnb.feature.planner.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import ru.alrero.plnb.core.network.TaskDto
import ru.alrero.plnb.ui.theme.plSectionWeek

/**
 * Composable header for the week section; the badge shows the count of undone tasks, or nothing
 * when every task is done or the list is empty.
 */
private class PlannerWeekHeaderItem(
    private val weekTasks: List<TaskDto>,
    private val sectionZones: HashMap<String, SectionZone>,
    private val endWeekJd: Int,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        SolidSectionHeader(
            "НА НЕДЕЛЕ", plSectionWeek,
            weekTasks.count { !it.done }.takeIf { it > 0 }?.toString(),
        ) { y -> sectionZones["week"] = SectionZone(endWeekJd, y) }
    }
}
