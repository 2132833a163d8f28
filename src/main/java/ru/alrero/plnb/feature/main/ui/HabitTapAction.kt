/*
 * Binds one habit string to a tap callback as a no-argument function.
 */
package ru.alrero.plnb.feature.main.ui

internal class HabitTapAction(
    private val onTaskTap: (String) -> Unit,
    private val habit: String,
) : () -> Unit {
    override fun invoke() = onTaskTap(habit)
}
