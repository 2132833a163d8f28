/*
 * Animates the row to rest at offset zero with a default, non-bouncing spring.
 */
package ru.alrero.plnb.feature.planner.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

internal suspend fun settleSwipeToRest(swipeX: Animatable<Float, AnimationVector1D>) {
    swipeX.animateTo(0f, spring())
}
