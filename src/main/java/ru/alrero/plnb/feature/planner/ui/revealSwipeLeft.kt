/*
 * Slides the row left over 180 ms, stopping at the negated width: revealPx 120 ends at offset
 * -120.
 */
package ru.alrero.plnb.feature.planner.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

internal suspend fun revealSwipeLeft(
    swipeX: Animatable<Float, AnimationVector1D>,
    revealPx: Float,
) {
    swipeX.animateTo(-revealPx, tween(durationMillis = 180))
}
