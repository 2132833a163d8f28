/*
 * Shifts a swipe offset by a drag delta instantly, keeping it within -2000..0.
 */
package ru.alrero.plnb.feature.planner.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal suspend fun dragTagSwipe(swipeX: Animatable<Float, AnimationVector1D>, amount: Float) {
    // Example: -1990 plus -30 snaps to -2000, and any push above 0 stops at 0.
    swipeX.snapTo((swipeX.value + amount).coerceIn(-2000f, 0f))
}
