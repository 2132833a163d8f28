/*
 * Renders a confirmation step before all entries are deleted: a warning, an addition question
 * built from captchaA and captchaB, a digits-only answer field and an error line. All four values
 * are MutableState objects held by the caller. The caller must choose the numbers, compare the
 * answer with their sum and set captchaErr to true. This function only reads that flag, and clears
 * it on every edit.
 */
package ru.alrero.plnb.feature.planner.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.alrero.plnb.feature.diary.ui.serifFont

import ru.alrero.plnb.ui.theme.plBorder
import ru.alrero.plnb.ui.theme.plSurfaceVariant
import ru.alrero.plnb.ui.theme.plText
import ru.alrero.plnb.ui.theme.plTextMuted
import ru.alrero.plnb.ui.theme.plTextSub

@Composable
internal fun CaptchaSection(
    captchaA: MutableState<Int>,
    captchaB: MutableState<Int>,
    captchaInput: MutableState<String>,
    captchaErr: MutableState<Boolean>,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            "Все записи будут удалены безвозвратно.",
            color = plTextSub,
            fontSize = 13.sp,
            fontFamily = serifFont,
        )
        // Both states are read here, so changing captchaA or captchaB recomposes the question with
        // the new numbers.
        Text(
            "Сколько будет ${captchaA.value} + ${captchaB.value}?",
            color = plText,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = serifFont,
        )
        // onValueChange removes every non-digit before storing, so pasting "1a2" stores "12".
        // Char.isDigit also accepts non-ASCII digits, and no minus sign can be entered. Any edit
        // clears captchaErr, which removes the red border and the message until the caller sets
        // the flag again.
        BasicTextField(
            value = captchaInput.value,
            onValueChange = {
                captchaInput.value = it.filter { c -> c.isDigit() }
                captchaErr.value = false
            },
            singleLine = true,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number,
                imeAction = ImeAction.Done,
            ),
            textStyle = TextStyle(
                color = plText,
                fontSize = 18.sp,
                fontFamily = serifFont,
            ),
            decorationBox = { inner ->
                Surface(
                    shape = RoundedCornerShape(14.dp),
                    color = plSurfaceVariant,
                    border = BorderStroke(
                        1.dp,
                        if (captchaErr.value) Color(0xFFFF6B6B) else plBorder,
                    ),
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Box(modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp)) {
                        // The hint is drawn only while the stored answer is empty. inner() comes
                        // after it in the same Box, so the typed text and cursor sit on top of it
                        // with the same padding.
                        if (captchaInput.value.isEmpty()) {
                            Text("Ответ", color = plTextMuted, fontSize = 18.sp, fontFamily = serifFont)
                        }
                        inner()
                    }
                }
            },
        )
        // This line stays visible while the caller leaves captchaErr true. It disappears on the
        // next keystroke because onValueChange resets the flag.
        if (captchaErr.value) {
            Text("Неверный ответ", color = Color(0xFFBE1E2D), fontSize = 12.sp, fontFamily = serifFont)
        }
    }
}
