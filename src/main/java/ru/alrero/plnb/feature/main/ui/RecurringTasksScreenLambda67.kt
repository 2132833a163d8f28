package ru.alrero.plnb.feature.main.ui

import androidx.compose.runtime.Composer
import androidx.compose.ui.text.font.FontFamily

/** Recompose callback that re-runs the composable with its captured arguments. */
class RecurringTasksScreenLambda67(
    @JvmField val title: String,
    @JvmField val fontFamily: FontFamily,
    @JvmField val subtitle: String,
    @JvmField val enabled: Boolean,
    @JvmField val onTitleChange: (String) -> Unit,
    @JvmField val onDescriptionChange: (String) -> Unit,
    @JvmField val items: List<String>,
    @JvmField val firstSelection: Set<String>,
    @JvmField val onFirstSelect: (String) -> Unit,
    @JvmField val secondSelection: Set<String>,
    @JvmField val onSecondSelect: (String) -> Unit,
    @JvmField val hint: String,
    @JvmField val onHintChange: (String) -> Unit,
    @JvmField val minCount: Int?,
    @JvmField val onMinChange: (Int?) -> Unit,
    @JvmField val maxCount: Int?,
    @JvmField val onSave: () -> Unit,
    @JvmField val onCancel: () -> Unit,
    @JvmField val onDelete: () -> Unit,
    @JvmField val cachedHashCode: Int,
    @JvmField val cachedComposeIds: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * This forwards twenty-one captured values in declaration order, followed by composer and
     * changed. Many neighbours share a type, such as the (String) -> Unit callbacks, the two Sets
     * and minCount with maxCount. A reordering mistake among them would compile without error and
     * only misbehave at runtime, so check every position.
     */
    override fun invoke(composer: Composer, changed: Int) = recurringTasksContent67(title, fontFamily, subtitle, enabled, onTitleChange, onDescriptionChange, items, firstSelection, onFirstSelect, secondSelection, onSecondSelect, hint, onHintChange, minCount, onMinChange, maxCount, onSave, onCancel, onDelete, cachedHashCode, cachedComposeIds, composer, changed)
}
