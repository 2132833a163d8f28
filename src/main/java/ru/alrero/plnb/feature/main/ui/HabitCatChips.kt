/*
 * Emits one HabitCatChip per category, marking the one equal to selectedCat; a tap reports the
 * category, then animates the list to item index 2.
 */
package ru.alrero.plnb.feature.main.ui

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class HabitCatChips(
    private val allCats: List<HabitCat>,
    private val selectedCat: HabitCat,
    private val onSelectCat: (HabitCat) -> Unit,
    private val scope: CoroutineScope,
    private val lazyListState: LazyListState,
) {
    @Composable
    fun FlowRowScope.Content() {
        allCats.forEach { cat ->
            val isSel = selectedCat == cat
            // Keyed on everything the lambda captures, so it is rebuilt only when one of them
            // changes.
            val onClick: () -> Unit = remember(cat, onSelectCat, scope, lazyListState) {
                {
                    onSelectCat(cat)
                    // Launched in scope because animateScrollToItem suspends.
                    scope.launch { lazyListState.animateScrollToItem(2) }
                }
            }
            HabitCatChip(cat = cat, isSelected = isSel, onClick = onClick)
        }
    }
}
