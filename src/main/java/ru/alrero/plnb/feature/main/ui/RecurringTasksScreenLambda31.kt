package ru.alrero.plnb.feature.main.ui

import androidx.compose.runtime.Composer
import androidx.compose.ui.text.font.FontFamily

/** Recompose callback that re-runs the composable with its captured arguments. */
class RecurringTasksScreenLambda31(
    @JvmField val cat: RecurCat,
    @JvmField val enabled: Boolean,
    @JvmField val color: Long,
    @JvmField val borderColor: Long,
    @JvmField val fontFamily: FontFamily,
    @JvmField val label: Int,
    @JvmField val onClick: () -> Unit,
    @JvmField val dirty: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * Arguments are forwarded in declared order, with the captured dirty mask just before composer
     * and changed. The two Long colours sit next to each other, so swapping them still type-checks
     * silently.
     */
    override fun invoke(composer: Composer, changed: Int) = recurringTasksContent31(cat, enabled, color, borderColor, fontFamily, label, onClick, dirty, composer, changed)
}
