package ru.alrero.plnb.feature.planner.ui

import androidx.compose.runtime.Composer

/**
 * Captures the arguments of plannerScreenLambda23 and replays them when invoked with a Composer.
 */
class PlannerScreenKtExternalSyntheticLambda23(
    val items: List<*>,
    val header: Function3<*, *, *, *>,
    val onSelect: (String?) -> Unit,
    val isEnabled: Boolean,
    val label: String,
    val subtitle: String,
    val options: List<*>,
    val onOpen: () -> Unit,
    val onClose: () -> Unit,
    val onChange: (Int) -> Unit,
    val entries: List<*>,
    val row: Function4<*, *, *, *, *>,
    val onItemClick: (String) -> Unit,
    val onDismiss: () -> Unit,
    val changed: Int,
    val changed1: Int
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, force: Int) {
        // The order must match plannerScreenLambda23's parameters.
        plannerScreenLambda23(items, header, onSelect, isEnabled, label, subtitle, options, onOpen, onClose, onChange, entries, row, onItemClick, onDismiss, changed, changed1, composer, force)
    }
}
