/*
 * Builds the tomorrow section header, giving it a count of unfinished tasks and a callback that
 * stores a y position with tomorrowJd under the "tomorrow" key.
 */
package ru.alrero.plnb.feature.planner.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import ru.alrero.plnb.core.network.TaskDto

@Composable
internal fun TomorrowSectionHeader(
    tomorrowTasks: List<TaskDto>,
    sectionZones: HashMap<String, SectionZone>,
    tomorrowJd: Int,
    inlineNewSection: MutableState<String?>,
) {
        val count = tomorrowTasks.count { !it.done }
        // With no unfinished tasks meta is null; for example, 3 tasks with 1 done gives "2".
        val meta = if (count > 0) count.toString() else null
        // The same callback is kept across recompositions until the map or the day changes.
        val onPositioned = remember(sectionZones, tomorrowJd) {
            { y: Float ->
                sectionZones["tomorrow"] = SectionZone(tomorrowJd, y)
            }
        }
        GradientSectionHeader("\u0417\u0410\u0412\u0422\u0420\u0410", brushTomorrow, meta, { inlineNewSection.value = "tomorrow" }, null, onPositioned)
}
