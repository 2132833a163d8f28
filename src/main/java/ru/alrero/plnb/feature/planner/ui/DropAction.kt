/*
 * Binds one task to drop handling as a no-argument callback that forwards the zone maps, the view
 * model and the shared drag state to handleDrop.
 */
package ru.alrero.plnb.feature.planner.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect

import ru.alrero.plnb.core.network.TaskDto

internal class DropAction(
    private val task: TaskDto,
    private val dayZones: HashMap<Int, Rect>,
    private val vm: PlannerViewModel,
    private val sectionZones: HashMap<String, SectionZone>,
    private val dragAbsX: MutableState<Float>,
    private val dragAbsY: MutableState<Float>,
    private val draggedTask: MutableState<TaskDto?>,
) : () -> Unit {
    override fun invoke() {
        handleDrop(
            dayZones,
            vm,
            sectionZones,
            dragAbsX,
            dragAbsY,
            draggedTask,
            task,
        )
    }
}
