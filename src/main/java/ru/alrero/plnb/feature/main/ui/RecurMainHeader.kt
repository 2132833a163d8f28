/*
 * Draws a header row for a lazy list item: a tappable back arrow on the left, then an 18 sp
 * semibold title. Both are tinted with textCol. Tapping the arrow box calls onBack directly. The
 * class holds only the callback, colour and font it was given, and reads no other state.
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class RecurMainHeader(
    private val onBack: () -> Unit,
    private val textCol: Color,
    private val font: FontFamily,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 4.dp, top = 10.dp, end = 16.dp, bottom = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // The interaction source is remembered, so it survives recomposition. Because it is
            // paired with indication = null, taps on the back box show no ripple or other visual
            // feedback.
            val backSrc = remember { MutableInteractionSource() }
            // The fixed 44 dp square gives the arrow a touch area larger than the glyph itself,
            // with the glyph centred inside.
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .clickable(
                        interactionSource = backSrc,
                        indication = null,
                        onClick = onBack,
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // The arrow uses the default font family at 22 sp. Only the title below applies
                // the supplied font.
                Text("←", color = textCol, fontSize = 22.sp)
            }
            Text(
                "Регулярные задачи",
                color = textCol,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = font,
            )
        }
    }
}
