package ru.alrero.plnb.feature.planner.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import java.util.HashMap

import ru.alrero.plnb.core.network.TaskDto

// Done section header
internal class DoneSectionItem(
    private val doneTasks: List<TaskDto>,
    private val sectionZones: HashMap<String, SectionZone>,
    private val showDoneState: MutableState<Boolean>,
) : Function3<LazyItemScope, Composer, Int, Unit> {
  override fun invoke(
      item: LazyItemScope,
      composer: Composer,
      changed: Int,
  ) {
    sourceInformation(composer, "C796@44946L24,797@45008L52,795@44848L213:PlannerScreen.kt#k7xhd6")
    // With bit 0x10 set and bit 0x01 clear the arguments count as unchanged, so when the composer
    // can skip, the whole header is skipped.
    if ((changed and 0x11) == 0x10 && composer.skipping) {
      composer.skipToGroupEnd()
    } else {
      if (isTraceInProgress()) {
        traceEventStart(-777179916, changed, -1, "ru.alrero.plnb.feature.planner.ui.PlannerScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (PlannerScreen.kt:795)")
      }
      val count = doneTasks.size
      // Read during composition so a change to showDone recomposes this header.
      val show = showDoneState.getShowDone()
      composer.startReplaceGroup(2044886775)
      sourceInformation(composer, "CC(remember):PlannerScreen.kt#9igjgp")
      // The toggle lambda is remembered once and never rebuilt, because it reads showDoneState
      // when called.
      var onToggle = composer.rememberedValue()
      if (onToggle == Composer.Empty) {
        onToggle = {
            showDoneState.setShowDone(!showDoneState.getShowDone())
        }
        composer.updateRememberedValue(onToggle)
      }
      composer.endReplaceGroup()
      composer.startReplaceGroup(2044888787)
      sourceInformation(composer, "CC(remember):PlannerScreen.kt#9igjgp")
      // The positioned lambda captures sectionZones, so a new map instance must replace it;
      // otherwise positions would go to a stale map.
      val invalid = composer.changedInstance(sectionZones)
      var onPositioned = composer.rememberedValue()
      if (invalid || onPositioned == Composer.Empty) {
        // Records the section's Y so a dropped task can be hit-tested against it
        onPositioned = { y: Float ->
            sectionZones["done"] = SectionZone(null, y)
        }
        composer.updateRememberedValue(onPositioned)
      }
      composer.endReplaceGroup()
      // The header gets the count of done tasks, whether the section is expanded, and the two
      // remembered callbacks.
      DoneSectionHeader(
        count = count,
        show = show,
        onToggle = onToggle as () -> Unit,
        onPositioned = onPositioned as (Float) -> Unit,
        composer = composer,
        `$changed` = 0x180,
        `$default` = 0,
      )
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    }
  }
}
