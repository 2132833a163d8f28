package ru.alrero.plnb.feature.planner.ui

import androidx.compose.runtime.Composer
import ru.alrero.plnb.core.network.TaskDto

/**
 * Holds every argument for one call of plannerScreenLambda121 so it can be run later as a
 * composable body taking a Composer and an Int.
 */
class PlannerScreenKtExternalSyntheticLambda121(
    val task: TaskDto,
    val onEdit: () -> Unit,
    val onDone: () -> Unit,
    val onDelete: () -> Unit,
    val onDateSelected: (Long?) -> Unit,
    val onTimeSelected: Function1<*, *>,
    val isChecked: Boolean,
    val items: List<*>,
    val options: List<*>,
    val onSelect: Function2<*, *, *>,
    val onChange: Function2<*, *, *>,
    val onDismiss: () -> Unit,
    val onReset: Function1<*, *>,
    val isExpanded: Boolean,
    val labels: List<*>,
    val isEnabled: Boolean,
    val onRetry: () -> Unit,
    val onAccept: (Boolean) -> Unit,
    val onReject: (Boolean) -> Unit,
    val onRefresh: () -> Unit,
    val onClear: Function1<*, *>,
    val onSubmit: (Int) -> Unit,
    val content: Function2<*, *, *>,
    val header: Function3<*, *, *, *>,
    val onOpen: () -> Unit,
    val onClose: () -> Unit,
    val title: String,
    val isSelected: Boolean,
    val onPick: (String?, Boolean) -> Unit,
    val onLongPress: () -> Unit,
    val changed: Int,
    val changed1: Int,
    val changed2: Int,
    val defaults: Int
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, force: Int) {
        // Arguments go through in the declared order, ending with composer and force. The target's
        // parameter list must match this order exactly, because several neighbouring parameters
        // share the same type.
        plannerScreenLambda121(task, onEdit, onDone, onDelete, onDateSelected, onTimeSelected, isChecked, items, options, onSelect, onChange, onDismiss, onReset, isExpanded, labels, isEnabled, onRetry, onAccept, onReject, onRefresh, onClear, onSubmit, content, header, onOpen, onClose, title, isSelected, onPick, onLongPress, changed, changed1, changed2, defaults, composer, force)
    }
}
