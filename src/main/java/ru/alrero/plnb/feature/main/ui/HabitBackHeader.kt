/*
 * Draws a header row for a lazy list: a square tappable box holding a left arrow that calls
 * onBack, followed by the title text. Content is an extension on LazyItemScope, so it is called
 * from within a lazy list item block.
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

class HabitBackHeader(
    private val onBack: () -> Unit,
) {
    @Composable
    fun LazyItemScope.Content() {
        // Remembered so the same interaction source survives recomposition; clickable gets it with
        // a null indication, so taps show no ripple.
        val interaction = remember { MutableInteractionSource() }
        Row(
            Modifier
                .fillMaxWidth()
                .padding(start = 4.dp, top = 10.dp, end = 16.dp, bottom = 4.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The 44dp square gives a tap area larger than the arrow glyph, which is centred
            // inside it.
            Box(
                Modifier
                    .size(44.dp)
                    .clickable(interaction, null, onClick = onBack),
                contentAlignment = Alignment.Center,
            ) {
                Text("←", color = HInk, fontSize = 22.sp)
            }
            Text("Привычки", color = HInk, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}
