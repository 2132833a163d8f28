/*
 * Draws a single header row for a lazy list item: a tappable arrow that calls onBack, then a fixed
 * semibold title. The class only stores the callback, and Content must be called from a
 * LazyItemScope, such as inside an item block.
 */
package ru.alrero.plnb.feature.main.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// ---------- Header ----------

internal class HabitDetailHeader(
    private val onBack: () -> Unit,
) {
    @Composable
    fun LazyItemScope.Content() {
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(start = 4.dp, top = 10.dp, end = 16.dp, bottom = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // Remembered so it survives recomposition, and passed explicitly because indication is
            // null, which leaves taps with no ripple.
            val source = remember { MutableInteractionSource() }
            // The 44 dp box gives a tap area larger than the 22 sp arrow it centers.
            Box(
                modifier =
                    Modifier
                        .size(44.dp)
                        .clickable(interactionSource = source, indication = null, onClick = onBack),
                contentAlignment = Alignment.Center,
            ) {
                Text(text = "←", color = HInk, fontSize = 22.sp)
            }
            // Placed right after the box with no spacer, since the row arranges its children from
            // the start.
            Text(
                text = "Настройка привычки",
                color = HInk,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}
