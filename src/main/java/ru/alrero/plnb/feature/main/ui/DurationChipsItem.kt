/*
 * Shows a row of four equal-width chips that write a duration in minutes into a caller-owned
 * state: 3, 15, 30, or -1. A chip is shown as selected only when the state equals its value, so
 * any other value selects none.
 */
package ru.alrero.plnb.feature.main.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class DurationChipsItem(
    private val durationMode: MutableState<Int>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Chips keep this order, with the custom chip added last.
            listOf(3, 15, 30).forEach { mins ->
                DurChip("$mins мин", durationMode.value == mins, Modifier.weight(1f)) { durationMode.value = mins }
            }
            // -1 marks a custom duration
            DurChip("Свой", durationMode.value == -1, Modifier.weight(1f)) { durationMode.value = -1 }
        }
    }
}
