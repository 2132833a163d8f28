package ru.alrero.plnb.feature.main.ui

import androidx.compose.runtime.Composer

/** Recompose callback that re-runs the composable with its captured arguments. */
class RecurringTasksScreenLambda44(
    @JvmField val expanded: Boolean,
    @JvmField val onDismiss: () -> Unit,
    @JvmField val options: List<String>,
    @JvmField val selected: List<String>,
    @JvmField val onToggle: (String) -> Unit,
    @JvmField val onSelect: (String) -> Unit,
    @JvmField val content: (Composer, Int) -> Unit,
    @JvmField val title: String,
    @JvmField val cachedHashCode: Int,
    @JvmField val cachedComposeIds: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * Parameter order here starts with expanded and onDismiss, not title, so it must match
     * recurringTasksContent44 exactly. Both lists share one type, so mixing up options and
     * selected would still compile.
     */
    override fun invoke(composer: Composer, changed: Int) = recurringTasksContent44(expanded, onDismiss, options, selected, onToggle, onSelect, content, title, cachedHashCode, cachedComposeIds, composer, changed)
}
