package ru.alrero.plnb.feature.planner.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import ru.alrero.plnb.core.network.TaskDto

/**
 * Toggles archived state: archived tasks call onUnarchive, others onArchive, after sliding to
 * -2000f.
 */
internal suspend fun archiveSwipe(
    swipeX: Animatable<Float, AnimationVector1D>,
    task: TaskDto,
    onUnarchive: () -> Unit,
    onArchive: () -> Unit,
) {
    // Slide the row off to the left before toggling its archived state
    swipeX.animateTo(-2000f, tween(durationMillis = 180))
    // Runs only after the slide-out finishes; if the coroutine is cancelled during it, neither
    // callback fires.
    if (task.archived) onUnarchive() else onArchive()
}
