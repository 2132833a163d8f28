/*
 * Springs a tag row's swipe offset back to 0 using medium stiffness, suspending the caller until
 * the motion ends, so code after the call sees the row at rest.
 */
package ru.alrero.plnb.feature.planner.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring

/** Возвращает строку тега на место пружиной. */
internal suspend fun springBackTagSwipe(swipeX: Animatable<Float, AnimationVector1D>) {
    // A drag calling snapTo on the same Animatable cancels this spring, which then throws
    // CancellationException.
    swipeX.animateTo(
        targetValue = 0f,
        animationSpec =
            spring(
                stiffness = Spring.StiffnessMedium,
            ),
    )
}
