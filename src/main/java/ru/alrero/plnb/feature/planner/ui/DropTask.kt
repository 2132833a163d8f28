/*
 * Wraps handleDrop as a no-argument callback for one task. The callback hands over the day zones,
 * section zones, shared drag position, dragged-task state and view model, so the drop call needs
 * nothing from its caller.
 */
package ru.alrero.plnb.feature.planner.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect
import ru.alrero.plnb.core.network.TaskDto

internal class DropTask(
    private val task: TaskDto,
    private val dayZones: HashMap<Int, Rect>,
    private val vm: PlannerViewModel,
    private val sectionZones: HashMap<String, SectionZone>,
    private val dragAbsX: MutableState<Float>,
    private val dragAbsY: MutableState<Float>,
    private val draggedTask: MutableState<TaskDto?>,
) : () -> Unit {
    override fun invoke() {
        handleDrop(dayZones, vm, sectionZones, dragAbsX, dragAbsY, draggedTask, task)
    }
}
