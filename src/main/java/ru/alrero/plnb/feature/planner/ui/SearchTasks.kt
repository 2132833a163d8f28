/*
 * Passes the query string to PlannerViewModel.searchTasks and returns its result unchanged.
 */
package ru.alrero.plnb.feature.planner.ui

internal suspend fun searchTasks(model: PlannerViewModel, q: String) = model.searchTasks(q)
