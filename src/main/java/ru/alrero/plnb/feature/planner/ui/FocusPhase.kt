package ru.alrero.plnb.feature.planner.ui

/**
 * Private enum with three phases in declaration order: SETUP, RUNNING, DONE.
 */
private enum class FocusPhase { SETUP, RUNNING, DONE }
