package ru.alrero.plnb.feature.main.ui

/**
 * Internal enum; the entry order gives each constant its ordinal, starting at MAIN.
 */
internal enum class RecurNav { MAIN, PERIOD, MONTHLY, WEEKLY, CUSTOM }
