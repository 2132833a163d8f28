/*
 * Forwards seed and page to PlannerViewModel.quotesPage and returns its result as is.
 */
package ru.alrero.plnb.feature.planner.ui

internal suspend fun loadQuotesPage(model: PlannerViewModel, seed: Long, page: Int) =
    model.quotesPage(seed, page)
