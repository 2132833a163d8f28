package ru.alrero.plnb.feature.main.ui

import androidx.compose.runtime.Composer
import androidx.compose.ui.text.font.FontFamily

/** Recompose callback that re-runs the composable with its captured arguments. */
class RecurringTasksScreenLambda2(
    @JvmField val title: String,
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
     * Every captured field is passed back in its declared order, so adding, removing or reordering
     * a constructor parameter must be mirrored in this argument list. The composer and changed
     * flags always come last.
     */
    override fun invoke(composer: Composer, changed: Int) = recurringTasksContent2(title, selected, fontFamily, badge, onClick, onSelect, content, onEdit, onDelete, cachedHashCode, cachedComposeIds, composer, changed)
}
