/*
 * Shows a diary card inside a row and wires its click and height-report callbacks to the drag
 * state.
 */
package ru.alrero.plnb.feature.diary.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import ru.alrero.plnb.core.network.DiaryDto

@Composable
internal fun RowScope.DiaryRowContent(
    diary: DiaryDto,
    isDragging: Boolean,
    onDiaryClick: (DiaryDto) -> Unit,
    itemHeightPx: MutableState<Float>,
) {
    DiaryCard(
        diary,
        isDragging,
        remember(isDragging, onDiaryClick, diary) { { if (!isDragging) onDiaryClick(diary) } },
        remember { { h: Float -> if (h > 0f) itemHeightPx.value = h } },
    )
}
