/*
 * Springs the row to zero with default settings; suspends until finished or cancelled by another
 * animation.
 */
package ru.alrero.plnb.feature.planner.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

internal suspend fun settleSwipeRelease(swipeX: Animatable<Float, AnimationVector1D>) {
    swipeX.animateTo(0f, spring())
}
