/*
 * Renders a daily quote as a centered card: a small spaced heading, the quote text in guillemets
 * and italics, the author after a dash, and a full-width outlined button. Every text uses
 * serifFont from the diary feature. The button is the only interactive part and just calls
 * onDismiss, so what closing means is left to the caller.
 */
package ru.alrero.plnb.feature.planner.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.alrero.plnb.feature.diary.ui.serifFont

@Composable
internal fun QuoteModalContent(
    quote: DailyQuote,
    onDismiss: () -> Unit,
) {
    // Colors are ARGB literals. Because padding comes after background, the opaque fill covers the
    // 32dp margin and only the content is inset.
    Box(
        modifier = Modifier
            .background(Color(0xFFEFEEE9))
            .padding(32.dp),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Alpha 0x66 (102 of 255, about 40%) over black fades the caption, and letterSpacing
            // spreads its uppercase letters.
            Text(
                text = "ЦИТАТА ДНЯ",
                color = Color(0x66000000),
                fontSize = 11.sp,
                fontFamily = serifFont,
                fontWeight = FontWeight.Bold,
                letterSpacing = 1.5.sp,
            )
            Spacer(modifier = Modifier.height(20.dp))
            // The guillemets are added here around quote.text. Centering and the 24sp line height
            // keep wrapped quotes even.
            Text(
                text = "«${quote.text}»",
                style = TextStyle(
                    color = Color(0xFF1C1B1A),
                    fontSize = 17.sp,
                    fontStyle = FontStyle.Italic,
                    fontFamily = serifFont,
                    lineHeight = 24.sp,
                ),
                textAlign = TextAlign.Center,
            )
            Spacer(modifier = Modifier.height(16.dp))
            Text(
                text = "— ${quote.author}",
                color = Color(0x99000000),
                fontSize = 13.sp,
                fontFamily = serifFont,
                fontWeight = FontWeight.Medium,
            )
            Spacer(modifier = Modifier.height(28.dp))
            // Remembered so the same source survives recomposition. Together with indication =
            // null below, a press shows no ripple.
            val interactionSource = remember { MutableInteractionSource() }
            // Clip comes before border and clickable, so the press area follows the 14dp rounded
            // shape. Vertical padding is applied last, so it lies inside the clickable area and
            // enlarges the tap target.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp))
                    .border(1.5.dp, Color(0x55000000), RoundedCornerShape(14.dp))
                    .clickable(interactionSource = interactionSource, indication = null, onClick = onDismiss)
                    .padding(vertical = 14.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = "За дело",
                    color = Color(0xFF1C1B1A),
                    fontSize = 15.sp,
                    fontFamily = serifFont,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}
