package ru.alrero.plnb.feature.planner.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import ru.alrero.plnb.core.network.TaskDto

// Header of the "today" section; also records its position as a drop zone.
/**
 * The remember keys keep the callbacks stable until their captured values change; onPositioned
 * re-registers the "today" zone with todayJd.
 */
@Composable
internal fun TodaySectionHeader(
    todayTasks: List<TaskDto>,
    onMakeRecurring: (String) -> Unit,
    sectionZones: HashMap<String, SectionZone>,
    todayJd: Int,
    inlineNewSection: MutableState<String?>,
) {
        GradientSectionHeader(
            label = "СЕГОДНЯ", accentColor = brushToday,
            meta = todayTasks.count { !it.done }.let { if (it > 0) "$it" else null },
            onAdd = remember(onMakeRecurring) { { onMakeRecurring("") } },
            trailing = { NewTaskLink { inlineNewSection.value = "today" } },
            onPositioned = remember(sectionZones, todayJd) { { y -> sectionZones["today"] = SectionZone(todayJd, y) } },
        )
}
