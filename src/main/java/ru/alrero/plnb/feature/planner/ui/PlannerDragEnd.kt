/*
 * Runs when a drag ends and hands the task, the zone maps and the drag states to handleDrop.
 * PlannerDragStart and PlannerDragMove write the same position states first, so handleDrop reads
 * the final pointer position at call time.
 */
package ru.alrero.plnb.feature.planner.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect

import java.util.HashMap

import ru.alrero.plnb.core.network.TaskDto

internal class PlannerDragEnd(
    private val task: TaskDto,
    private val dayZones: HashMap<Int, Rect>,
    private val vm: PlannerViewModel,
    private val sectionZones: HashMap<String, SectionZone>,
    private val dragAbsXState: MutableState<Float>,
    private val dragAbsYState: MutableState<Float>,
    private val draggedTaskState: MutableState<TaskDto?>,
) : Function0<Unit> {
  override fun invoke() {
    handleDrop(dayZones, vm, sectionZones, dragAbsXState, dragAbsYState, draggedTaskState, task)
  }
}
