package ru.alrero.plnb.feature.main.ui

import androidx.compose.runtime.Composer
import androidx.compose.ui.text.font.FontFamily

/** Recompose callback that re-runs the composable with its captured arguments. */
class RecurringTasksScreenLambda77(
    @JvmField val cat: RecurCat,
    @JvmField val name: String,
    @JvmField val onNameChange: (String) -> Unit,
    @JvmField val color: Long,
    @JvmField val borderColor: Long,
    @JvmField val fontFamily: FontFamily,
    @JvmField val items: List<String>,
    @JvmField val onSelect: (String) -> Unit,
    @JvmField val onClick: () -> Unit,
    @JvmField val content: (Composer, Int) -> Unit,
    @JvmField val onTextChange: (String) -> Unit,
    @JvmField val onMinChange: (Int?) -> Unit,
    @JvmField val onMaxChange: (Int?) -> Unit,
    @JvmField val cachedHashCode: Int,
    @JvmField val cachedComposeIds: Int,
    @JvmField val dirty: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * Captured values go out in declared order, with dirty last before composer and changed. The
     * pairs onMinChange with onMaxChange and color with borderColor each share a type, and so do
     * the four (String) -> Unit callbacks, so a swap among them compiles unnoticed.
     */
    override fun invoke(composer: Composer, changed: Int) = recurringTasksContent77(cat, name, onNameChange, color, borderColor, fontFamily, items, onSelect, onClick, content, onTextChange, onMinChange, onMaxChange, cachedHashCode, cachedComposeIds, dirty, composer, changed)
}
