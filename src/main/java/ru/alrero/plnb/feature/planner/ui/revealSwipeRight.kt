/*
 * Slides the row right over 180 ms; revealRightPx is used unnegated, so 96 ends at offset +96.
 */
package ru.alrero.plnb.feature.planner.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

internal suspend fun revealSwipeRight(
    swipeX: Animatable<Float, AnimationVector1D>,
    revealRightPx: Float,
) {
    swipeX.animateTo(revealRightPx, tween(durationMillis = 180))
}
