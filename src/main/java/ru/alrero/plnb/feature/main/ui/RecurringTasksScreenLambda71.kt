package ru.alrero.plnb.feature.main.ui

import androidx.compose.runtime.Composer
import androidx.compose.ui.text.font.FontFamily

/** Recompose callback that re-runs the composable with its captured arguments. */
class RecurringTasksScreenLambda71(
    @JvmField val title: String,
    @JvmField val items: List<String>,
    @JvmField val selected: Set<String>,
    @JvmField val fontFamily: FontFamily,
    @JvmField val badge: Int?,
    @JvmField val onClick: () -> Unit,
    @JvmField val onSelect: (String) -> Unit,
    @JvmField val content: (Composer, Int) -> Unit,
    @JvmField val onEdit: () -> Unit,
    @JvmField val onDelete: () -> Unit,
    @JvmField val cachedHashCode: Int,
    @JvmField val cachedComposeIds: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * The fields match Lambda2 plus items, inserted second, and they are forwarded in that order
     * to recurringTasksContent71. Keep items in second place, because the sets and callbacks
     * around it share types with other parameters and a shift would still compile.
     */
    override fun invoke(composer: Composer, changed: Int) = recurringTasksContent71(title, items, selected, fontFamily, badge, onClick, onSelect, content, onEdit, onDelete, cachedHashCode, cachedComposeIds, composer, changed)
}
