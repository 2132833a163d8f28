package ru.alrero.plnb.feature.planner.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.alrero.plnb.core.network.QuoteDto
import ru.alrero.plnb.core.network.QuotesPageDto
import ru.alrero.plnb.core.network.StatsDto
import ru.alrero.plnb.core.notifications.NotificationScheduler
import ru.alrero.plnb.feature.planner.data.PlannerRepository

class PlannerViewModel(
    private val repo: PlannerRepository,
    private val scheduler: NotificationScheduler,
) : ViewModel() {

    private val _state = MutableStateFlow(PlannerState())

    fun deleteTask(id: String): Job =
        viewModelScope.launch {
            // The reminder is cancelled before the delete and whether or not it succeeds, so a
            // failed delete leaves the task listed without its notification.
            scheduler.cancel(id)
            // Failures are swallowed; the task leaves local state only after the repository
            // confirms.
            runCatching { repo.deleteTask(id) }.onSuccess {
                _state.update { s -> s.copy(tasks = s.tasks.filter { t -> t.id != id }) }
            }
        }

    fun editTaskTitle(id: String, newTitle: String): Job =
        viewModelScope.launch {
            // Swaps in the task the repository returns rather than copying the title locally.
            runCatching { repo.updateTaskTitle(id, newTitle) }.onSuccess { updated ->
                _state.update { s -> s.copy(tasks = s.tasks.map { if (it.id == id) updated else it }) }
            }
        }

    fun loadStats(): Job =
        viewModelScope.launch {
            runCatching { repo.getStats() }.onSuccess { st: StatsDto ->
                _state.update { it.copy(stats = st) }
            }
        }

    /**
     * Any failure yields null, so callers cannot tell an error from no page.
     */
    suspend fun quotesPage(seed: Long, page: Int): QuotesPageDto? =
        runCatching { repo.getQuotes(seed = seed, page = page) }.getOrNull()

    /** Избранные цитаты. */
    suspend fun favoriteQuotes(): List<QuoteDto> =
        runCatching { repo.getFavoriteQuotes().quotes }.getOrDefault(emptyList())

    /** Добавить/убрать цитату из избранного (сохраняет полный объект). */
    suspend fun setQuoteFavorite(q: QuoteDto, fav: Boolean) {
        // Errors are dropped and no state changes, so callers must reload favorites to see the
        // result.
        runCatching {
            if (fav) repo.addFavoriteQuote(q) else repo.deleteFavoriteQuote(q.id)
        }
    }

}
