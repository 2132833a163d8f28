/*
 * Graphics-layer block that moves the dragged row by the live drag offset and moves every other
 * row by its fixed shiftPx.
 */
package ru.alrero.plnb.feature.diary.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.GraphicsLayerScope

internal class DragTranslation(
    private val isDragging: Boolean,
    private val shiftPx: Float,
    private val dragOffsetY: MutableState<Float>,
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        // dragOffsetY is read inside the layer block, so offset changes only rerun this layer
        // step.
        graphicsLayer.translationY = if (isDragging) dragOffsetY.value else shiftPx
    }
}
