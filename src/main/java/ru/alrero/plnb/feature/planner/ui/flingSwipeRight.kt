/*
 * Springs the row back to offset zero, then calls onSwipeRight; if another animation interrupts,
 * the callback never runs.
 */
package ru.alrero.plnb.feature.planner.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

internal suspend fun flingSwipeRight(swipeX: Animatable<Float, AnimationVector1D>, onSwipeRight: () -> Unit) {
    swipeX.animateTo(0f, spring(stiffness = 1500f))
    onSwipeRight()
}
