package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.TaskDto

/**
 * Runs on release; handleDrop reads the accumulated drag position against the recorded day and
 * section zones to decide the target.
 */
private class DropAction(
    private val task: TaskDto,
    private val dayZones: HashMap<Int, androidx.compose.ui.geometry.Rect>,
    private val vm: PlannerViewModel,
    private val sectionZones: HashMap<String, SectionZone>,
    private val dragAbsX: androidx.compose.runtime.MutableState<Float>,
    private val dragAbsY: androidx.compose.runtime.MutableState<Float>,
    private val draggedTask: androidx.compose.runtime.MutableState<TaskDto?>,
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
