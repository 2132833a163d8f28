package ru.alrero.plnb.feature.planner.ui

/**
 * Enum with three phases in declaration order: SETUP, RUNNING, DONE.
 */
internal enum class FocusPhase { SETUP, RUNNING, DONE }
