package ru.alrero.plnb.feature.planner.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class InlineNewTaskItem(
    private val todayJd: Int,
    private val vm: PlannerViewModel,
    private val inlineNewSectionState: MutableState<String?>,
) : Function3<LazyItemScope, Composer, Int, Unit> {
  override fun invoke(
      item: LazyItemScope,
      composer: Composer,
      changed: Int,
  ) {
    sourceInformation(composer, "C595@32184L339,601@32564L27,594@32126L491:PlannerScreen.kt#k7xhd6")
    if ((changed and 0x11) == 0x10 && composer.skipping) {
      composer.skipToGroupEnd()
    } else {
      if (isTraceInProgress()) {
        traceEventStart(1875447987, changed, -1, "ru.alrero.plnb.feature.planner.ui.PlannerScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (PlannerScreen.kt:594)")
      }
      composer.startReplaceGroup(2044478706)
      sourceInformation(composer, "CC(remember):PlannerScreen.kt#9igjgp")
      // onSave captures todayJd and vm, so it is rebuilt when either changes; reusing it would
      // parse days against an old date.
      val invalid = composer.changed(todayJd) or composer.changedInstance(vm)
      var onSave = composer.rememberedValue()
      if (invalid || onSave == Composer.Empty) {
        onSave = { text: String ->
            // A day recognised in the text places the task on that day under the inbox tag
            val day = Nlp.parseDay(text, todayJd)
            if (day != null) {
                // The fixed tag name and colour are passed as literal values.
                vm.addTask(text, "Входящие", "#7B838F", day)
            } else {
                // Without a recognised day the raw text goes to addTaskFromText.
                vm.addTaskFromText(text)
            }
            inlineNewSectionState.setInlineNewSection(null)
        }
        composer.updateRememberedValue(onSave)
      }
      composer.endReplaceGroup()
      composer.startReplaceGroup(2044490554)
      sourceInformation(composer, "CC(remember):PlannerScreen.kt#9igjgp")
      // onDismiss only clears state, so it is built once and kept.
      var onDismiss = composer.rememberedValue()
      if (onDismiss == Composer.Empty) {
        onDismiss = {
            inlineNewSectionState.setInlineNewSection(null)
        }
        composer.updateRememberedValue(onDismiss)
      }
      composer.endReplaceGroup()
      InlineNewTaskRow(
        onSave = onSave as (String) -> Unit,
        onDismiss = onDismiss as () -> Unit,
        composer = composer,
        `$changed` = 0x30,
      )
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    }
  }
}
