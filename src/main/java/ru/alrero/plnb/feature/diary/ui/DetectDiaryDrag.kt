/*
 * Lets the user long-press a diary row and drag it to a new place. The shared dragId and
 * dragOffsetY states mark which row is lifted and how far it has moved. The ordered list is
 * changed in place, and each swap is passed to vm.reorderDiaries.
 */
package ru.alrero.plnb.feature.diary.ui

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.input.pointer.PointerInputScope
import ru.alrero.plnb.core.network.DiaryDto

internal suspend fun PointerInputScope.detectDiaryDrag(
    diary: DiaryDto,
    dragId: MutableState<String?>,
    dragOffsetY: MutableState<Float>,
    ordered: SnapshotStateList<DiaryDto>,
    vm: DiaryViewModel,
    itemHeightPx: MutableState<Float>,
) {
    // Dragging starts only after a long press. Start, end and cancel all reset the offset to zero,
    // so no row is left displaced.
    detectDragGesturesAfterLongPress(
        onDragStart = {
            dragId.value = diary.id
            dragOffsetY.value = 0f
        },
        onDragEnd = {
            dragId.value = null
            dragOffsetY.value = 0f
        },
        onDragCancel = {
            dragId.value = null
            dragOffsetY.value = 0f
        },
        onDrag = { change, amount ->
            change.consume()
            dragOffsetY.value = dragOffsetY.value + amount.y

            // Once dragged past half an item, move it one slot and rebase the offset.
            val halfH = itemHeightPx.value / 2
            val curIdx = ordered.indexOfFirst { it.id == dragId.value }
            if (curIdx >= 0) {
                // The item moves at most one slot per drag event. The index checks stop the first
                // row from moving up and the last row from moving down.
                when {
                    dragOffsetY.value > halfH && curIdx < ordered.size - 1 -> {
                        ordered.add(curIdx + 1, ordered.removeAt(curIdx))
                        // Shifting the offset by one row step (item height plus 10f) makes the
                        // translation count from the new slot, so the card stays under the finger.
                        dragOffsetY.value = dragOffsetY.value - (itemHeightPx.value + 10f)
                        // toList sends the view model a copy rather than the live list that later
                        // drag events keep changing.
                        vm.reorderDiaries(ordered.toList())
                    }
                    dragOffsetY.value < -halfH && curIdx > 0 -> {
                        ordered.add(curIdx - 1, ordered.removeAt(curIdx))
                        dragOffsetY.value = dragOffsetY.value + (itemHeightPx.value + 10f)
                        vm.reorderDiaries(ordered.toList())
                    }
                }
            }
        },
    )
}
