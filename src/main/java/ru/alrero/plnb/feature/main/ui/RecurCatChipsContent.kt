/*
 * Renders one RecurCatChip for each entry in allCats, in list order, marking the chip equal to
 * selectedCat as selected. Clicking a chip first reports its category through onSelectCat, then
 * launches a coroutine in scope that animates lazyListState to the item at index 2.
 */
package ru.alrero.plnb.feature.main.ui

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.alrero.plnb.core.network.RecurringTaskDto

internal class RecurCatChipsContent(
    private val allCats: List<RecurCat>,
    private val selectedCat: RecurCat,
    private val textCol: Color,
    private val subCol: Color,
    private val font: FontFamily,
    private val configuredDtos: List<RecurringTaskDto>,
    private val onSelectCat: (RecurCat) -> Unit,
    private val scope: CoroutineScope,
    private val lazyListState: LazyListState,
) {
    @Composable
    operator fun invoke(flowRow: FlowRowScope) {
        allCats.forEach { cat ->
            val isSelected = selectedCat == cat
            // Only the ACTIVE_CAT chip carries a count, the size of configuredDtos; for example,
            // three configured DTOs show 3 on that chip and 0 on every other.
            val count = if (cat == ACTIVE_CAT) configuredDtos.size else 0
            RecurCatChip(
                cat = cat,
                isSelected = isSelected,
                textCol = textCol,
                subCol = subCol,
                font = font,
                configuredCount = count,
                onClick = {
                    onSelectCat(cat)
                    scope.launch {
                        // This runs in a coroutine because animateScrollToItem suspends, so the
                        // selection callback has already run before the scroll starts.
                        lazyListState.animateScrollToItem(2)
                    }
                },
            )
        }
    }
}
