/*
 * Springs the row back to offset zero with default spring settings, suspending until it settles.
 */
package ru.alrero.plnb.feature.planner.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

internal suspend fun settleSwipe(swipeX: Animatable<Float, AnimationVector1D>) {
    swipeX.animateTo(0f, spring())
}
