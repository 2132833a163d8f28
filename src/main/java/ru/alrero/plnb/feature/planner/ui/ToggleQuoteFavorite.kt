/*
 * Forwards the quote and the wanted favorite flag to PlannerViewModel.setQuoteFavorite and returns
 * nothing.
 */
package ru.alrero.plnb.feature.planner.ui

import ru.alrero.plnb.core.network.QuoteDto

internal suspend fun toggleQuoteFavorite(model: PlannerViewModel, dto: QuoteDto, fav: Boolean) {
    model.setQuoteFavorite(dto, fav)
}
