/*
 * Animates a task row's swipe offset back to 0 and suspends until the spring settles.
 */
package ru.alrero.plnb.feature.planner.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

/** Возвращает строку задачи на место пружиной. */
internal suspend fun settleTaskSwipe(swipeX: Animatable<Float, AnimationVector1D>) {
    // A later snapTo or animateTo on the same Animatable cancels this call with a
    // CancellationException.
    swipeX.animateTo(
        targetValue = 0f,
        animationSpec = spring(),
    )
}
