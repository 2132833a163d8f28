package ru.alrero.plnb.feature.planner.ui

import java.time.DayOfWeek
import java.time.LocalDate

import ru.alrero.plnb.core.network.HabitDto

internal val STUB_HABITS = listOf(
    HabitDto("s1", "Читать", "#42D17C"),
    HabitDto("s2", "Английский", "#3B82F6"),
    HabitDto("s3", "Спорт", "#EF4444"),
    HabitDto("s4", "Вода", "#06B6D4"),
)

/**
 * Monday of the current week as an epoch day, recomputed on every read.
 */
internal val WEEK_START_JD: Int
    get() = LocalDate.now().with(DayOfWeek.MONDAY).toEpochDay().toInt()

/**
 * Recomputed on each read, so it changes after midnight.
 */
internal val TODAY_JD: Int
    get() = LocalDate.now().toEpochDay().toInt()
