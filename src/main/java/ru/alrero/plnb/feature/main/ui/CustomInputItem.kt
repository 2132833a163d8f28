/*
 * Draws one lazy-list row for entering a custom habit: a "+" marker, a single-line text field with
 * a placeholder, a "›" submit glyph, and a thin divider underneath. The caller owns the text. Each
 * edit goes out through onCustomInput, and the row only shows the customInput it is given back.
 * Submitting passes the current text to onCustomSubmit, but only when it is not blank.
 */
package ru.alrero.plnb.feature.main.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Поле «своя привычка» как элемент списка. + · ввод · ›. */
internal class CustomInputItem(
    private val customInput: String, private val onCustomSubmit: (String) -> Unit, private val onCustomInput: (String) -> Unit,
) {
    /**
     * The operator lets a list item block call an instance directly as item(scope).
     */
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = 16.dp,
                        vertical = 14.dp,
                    ),
            ) {
                Text(
                    text = "+", modifier = Modifier.width(20.dp), fontSize = 20.sp, fontWeight = FontWeight.Light, color = Color(0xFF6B6A65),
                    textAlign = TextAlign.Center,
                )
                Spacer(modifier = Modifier.width(12.dp))
                // weight(1f) gives the field all the width left after the 20dp "+" and the 12dp
                // spacer, which pushes "›" to the end of the row.
                Box(
                    contentAlignment = Alignment.TopStart,
                    modifier = Modifier.weight(1f),
                ) {
                    // The placeholder sits in the same Box as the field and is drawn under it. It
                    // shows only while the text is empty, so whitespace-only input hides it even
                    // though submit stays disabled.
                    if (customInput.isEmpty()) Text(
                        text = "Своя привычка", color = HSub, fontSize = 16.sp,
                    )
                    // The field is controlled. If the caller does not feed the new value back as
                    // customInput, typed characters do not appear.
                    BasicTextField(
                        value = customInput, onValueChange = onCustomInput, textStyle = TextStyle(fontSize = 16.sp, color = HInk),
                        singleLine = true, modifier = Modifier.fillMaxWidth(),
                    )
                }
                // remember keeps one interaction source across recompositions.
                val submitSrc = remember { MutableInteractionSource() }
                // The click stays enabled even when the text is blank, and passing null as the
                // indication removes the ripple. The blank check therefore runs both here and in
                // onClick. For example, "  " greys the arrow, and tapping it does nothing.
                Text(
                    text = "›",
                    color = if (customInput.isNotBlank()) HInk else HSub,
                    fontSize = 22.sp,
                    modifier = Modifier.clickable(
                        interactionSource = submitSrc,
                        null,
                        onClick = {
                            if (customInput.isNotBlank()) onCustomSubmit(customInput)
                        },
                    ),
                )
            }
            // The 0.5dp divider is inset 16dp on each side, matching the row's horizontal padding.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .height(0.5.dp)
                    .background(HLine),
            )
        }
    }
}
