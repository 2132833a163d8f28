package ru.alrero.plnb.feature.main.ui

/**
 * Private enum; the entry order gives each constant its ordinal, starting at MAIN.
 */
private enum class RecurNav { MAIN, PERIOD, MONTHLY, WEEKLY, CUSTOM }
