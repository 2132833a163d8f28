package ru.alrero.plnb.feature.main.ui

import androidx.compose.runtime.Composer
import androidx.compose.ui.text.font.FontFamily

/** Recompose callback that re-runs the composable with its captured arguments. */
class RecurringTasksScreenLambda23(
    @JvmField val title: String,
    @JvmField val count: Int,
    @JvmField val subtitle: String,
    @JvmField val items: List<String>,
    @JvmField val fontFamily: FontFamily,
    @JvmField val badge: Int?,
    @JvmField val onBack: () -> Unit,
    @JvmField val onFilter: (String) -> Unit,
    @JvmField val onSort: (String) -> Unit,
    @JvmField val content: (Composer, Int) -> Unit,
    @JvmField val onAdd: () -> Unit,
    @JvmField val onRefresh: () -> Unit,
    @JvmField val cachedHashCode: Int,
    @JvmField val cachedComposeIds: Int,
    @JvmField val dirty: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * Unlike the title-only callbacks, this one also forwards dirty, the change mask captured when
     * the lambda was built. Fields keep their declared order, and the caller's composer and
     * changed flags are appended after them.
     */
    override fun invoke(composer: Composer, changed: Int) = recurringTasksContent23(title, count, subtitle, items, fontFamily, badge, onBack, onFilter, onSort, content, onAdd, onRefresh, cachedHashCode, cachedComposeIds, dirty, composer, changed)
}
