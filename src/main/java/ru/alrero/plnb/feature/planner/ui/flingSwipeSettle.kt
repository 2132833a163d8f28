/*
 * Springs the row back to offset zero; stiffness 1500 equals the default spring stiffness.
 */
package ru.alrero.plnb.feature.planner.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

internal suspend fun flingSwipeSettle(swipeX: Animatable<Float, AnimationVector1D>) {
    swipeX.animateTo(0f, spring(stiffness = 1500f))
}
