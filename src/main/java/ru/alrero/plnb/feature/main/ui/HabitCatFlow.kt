/*
 * Shows the habit category chips as a full-width wrapping row inside a lazy list item. It builds
 * the category list, then passes that list to HabitCatChips along with the current selection, the
 * select callback, the coroutine scope and the list state, all unchanged, and HabitCatChips emits
 * the chips.
 */
package ru.alrero.plnb.feature.main.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import ru.alrero.plnb.core.network.HabitDto

internal class HabitCatFlow(
    private val configuredDtos: List<HabitDto>,
    private val selectedCat: HabitCat,
    private val onSelectCat: (HabitCat) -> Unit,
    private val scope: CoroutineScope,
    private val lazyListState: LazyListState,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // The active category is put first only when configuredDtos has entries; with an empty
        // list the row shows HABIT_CATS alone.
        val allCats = if (configuredDtos.isNotEmpty()) listOf(ACTIVE_HABIT_CAT) + HABIT_CATS else HABIT_CATS
        FlowRow(
            modifier              = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(7.dp),
            verticalArrangement   = Arrangement.spacedBy(7.dp),
        ) {
            with(HabitCatChips(allCats, selectedCat, onSelectCat, scope, lazyListState)) { Content() }
        }
    }
}
