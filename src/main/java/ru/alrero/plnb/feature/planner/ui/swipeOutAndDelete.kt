/*
 * Slides a row to -2000 over 180 ms, then calls onDelete.
 */
package ru.alrero.plnb.feature.planner.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

internal suspend fun swipeOutAndDelete(swipeX: Animatable<Float, AnimationVector1D>, onDelete: () -> Unit) {
    // If this animation is cancelled it throws, so onDelete is skipped.
    swipeX.animateTo(-2000f, tween(180))
    onDelete()
}
