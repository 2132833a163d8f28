/*
 * Renders the done-section header from the done-task count and a shared show flag, then delegates
 * to the overload that takes plain values and callbacks. Toggling flips the flag in place, and
 * positioning writes the header's Y into the shared section-zone map under the "done" key.
 */
package ru.alrero.plnb.feature.planner.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import java.util.HashMap

import ru.alrero.plnb.core.network.TaskDto

// Done section header
@Composable
internal fun DoneSectionHeader(
    doneTasks: List<TaskDto>,
    sectionZones: HashMap<String, SectionZone>,
    showDoneState: MutableState<Boolean>,
) {
      val count = doneTasks.size
      val show = showDoneState.value
      // Flips the shared flag rather than taking a new value, so each click alternates between
      // showing and hiding.
      val onToggle = remember {
        {
            showDoneState.value = !showDoneState.value
        }
      }
      // Keyed on the map so that a new map gets a callback writing into it.
      val onPositioned = remember(sectionZones) {
        // Records the section's Y so a dropped task can be hit-tested against it
        { y: Float ->
            sectionZones["done"] = SectionZone(null, y)
        }
      }
      DoneSectionHeader(
        count = count,
        show = show,
        onToggle = onToggle,
        onPositioned = onPositioned,
      )
}
