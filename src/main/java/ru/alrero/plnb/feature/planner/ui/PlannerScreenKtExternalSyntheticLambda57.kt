package ru.alrero.plnb.feature.planner.ui

import androidx.compose.runtime.Composer
import ru.alrero.plnb.feature.diary.ui.DiaryViewModel

/**
 * Captures plannerScreenLambda57's arguments, including both view models, for a deferred
 * composable call.
 */
class PlannerScreenKtExternalSyntheticLambda57(
    val onBack: () -> Unit,
    val firstIndex: Int,
    val lastIndex: Int,
    val onPrevious: () -> Unit,
    val onNext: () -> Unit,
    val selectedIndex: Int,
    val isToday: Boolean,
    val onDayClick: (Long) -> Unit,
    val onTaskClick: (Long) -> Unit,
    val onTagClick: (String) -> Unit,
    val viewModel: PlannerViewModel,
    val diaryViewModel: DiaryViewModel,
    val rowIndex: Int,
    val columnIndex: Int,
    val slotIndex: Int
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, force: Int) {
        // Argument order must match the target's parameters. The three indices are passed through
        // unchanged.
        plannerScreenLambda57(onBack, firstIndex, lastIndex, onPrevious, onNext, selectedIndex, isToday, onDayClick, onTaskClick, onTagClick, viewModel, diaryViewModel, rowIndex, columnIndex, slotIndex, composer, force)
    }
}
