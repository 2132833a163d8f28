/*
 * Draws the week section header with a badge counting unfinished tasks, and records the header's
 * reported y position as the week section zone.
 */
package ru.alrero.plnb.feature.planner.ui

import androidx.compose.runtime.Composable
import ru.alrero.plnb.core.network.TaskDto
import ru.alrero.plnb.ui.theme.plSectionWeek

@Composable
internal fun WeekSectionHeader(
    weekTasks: List<TaskDto>,
    sectionZones: HashMap<String, SectionZone>,
    endWeekJd: Int,
) {
        // The badge counts tasks not yet done and becomes null when none remain; for example, 3
        // open tasks give "3". The y value is stored under "week" with endWeekJd.
        SolidSectionHeader(
            "НА НЕДЕЛЕ", plSectionWeek,
            weekTasks.count { !it.done }.takeIf { it > 0 }?.toString(),
        ) { y -> sectionZones["week"] = SectionZone(endWeekJd, y) }
}
