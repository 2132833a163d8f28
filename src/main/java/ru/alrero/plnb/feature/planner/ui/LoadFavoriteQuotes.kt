/*
 * Suspends until PlannerViewModel.favoriteQuotes returns, then passes its result through
 * unchanged.
 */
package ru.alrero.plnb.feature.planner.ui

internal suspend fun loadFavoriteQuotes(model: PlannerViewModel) = model.favoriteQuotes()
