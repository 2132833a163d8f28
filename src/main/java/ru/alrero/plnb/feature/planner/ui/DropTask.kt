package ru.alrero.plnb.feature.planner.ui

/**
 * Resolves the drop against the recorded day and section zones using the accumulated drag
 * position; the zone maps must already hold current bounds.
 */
internal class DropTask(
    private val task: ru.alrero.plnb.core.network.TaskDto,
    private val dayZones: kotlin.collections.HashMap<kotlin.Int, androidx.compose.ui.geometry.Rect>,
    private val vm: PlannerViewModel,
    private val sectionZones: kotlin.collections.HashMap<kotlin.String, SectionZone>,
    private val dragAbsX: androidx.compose.runtime.MutableState<kotlin.Float>,
    private val dragAbsY: androidx.compose.runtime.MutableState<kotlin.Float>,
    private val draggedTask: androidx.compose.runtime.MutableState<ru.alrero.plnb.core.network.TaskDto?>,
) : () -> kotlin.Unit {
    override fun invoke() {
        handleDrop(dayZones, vm, sectionZones, dragAbsX, dragAbsY, draggedTask, task)
    }
}
