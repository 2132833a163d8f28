/*
 * Lets the user long-press a tag chip and drag it onto another chip to reorder the tag names. On
 * start it records the dragged name and the finger position in chipRects coordinates. Each move
 * adds the delta to both the finger and the visual offset. On end it hit-tests the finger against
 * chipRects and passes a reordered copy of namesState to onReorder.
 */
package ru.alrero.plnb.feature.planner.ui

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.PointerInputScope
import ru.alrero.plnb.core.network.UserTagDto

/**
 * The caller owns the three MutableStates; dragging and dragOffset are reset on both end and
 * cancel, while dragFinger keeps its last value.
 */
internal suspend fun PointerInputScope.activeTagsRowDragGesture(
    tag: UserTagDto,
    chipRects: Map<String, Rect>,
    dragging: MutableState<String?>,
    dragFinger: MutableState<Offset>,
    dragOffset: MutableState<Offset>,
    namesState: State<List<String>>,
    onReorder: (List<String>) -> Unit
) {
    detectDragGesturesAfterLongPress(
        onDragStart = { local ->
            dragging.value = tag.name
            dragFinger.value = (chipRects[tag.name]?.topLeft ?: Offset.Zero) + local
            dragOffset.value = Offset.Zero
        },
        onDrag = { change, amount ->
            change.consume()
            dragOffset.value = dragOffset.value + amount
            dragFinger.value = dragFinger.value + amount
        },
        onDragEnd = {
            // Move the dragged tag to the place of the other chip under the finger
            val draggingName = dragging.value
            val finger = dragFinger.value
            val targetName = chipRects.entries.firstOrNull { (name, rect) ->
                name != draggingName && rect.contains(finger)
            }?.key
            if (draggingName != null && targetName != null) {
                // toIndex is taken before removal, so with [A, B, C, D] dragging A onto C gives
                // [B, C, A, D] and dragging D onto B gives [A, D, B, C].
                val current = namesState.value.toMutableList()
                val fromIndex = current.indexOf(draggingName)
                val toIndex = current.indexOf(targetName)
                if (fromIndex >= 0 && toIndex >= 0 && fromIndex != toIndex) {
                    current.removeAt(fromIndex)
                    current.add(toIndex, draggingName)
                    onReorder(current)
                }
            }
            dragging.value = null
            dragOffset.value = Offset.Zero
        },
        onDragCancel = {
            dragging.value = null
            dragOffset.value = Offset.Zero
        }
    )
}
