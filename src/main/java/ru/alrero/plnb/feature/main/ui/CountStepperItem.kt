/*
 * Shows a bordered list row where a caller-owned count is stepped up and down by one. The buttons
 * keep it between 1 and 50. Reading count.value here makes the row recompose whenever the count
 * changes, whether from these buttons or from elsewhere.
 */
package ru.alrero.plnb.feature.main.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class CountStepperItem(
    private val count: MutableState<Int>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Clip and border share one 14dp shape so the outline follows the rounded corners. The
        // outer padding spaces the row within the list, and the inner padding spaces content
        // inside the border.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 6.dp)
                .clip(RoundedCornerShape(14.dp))
                .border(1.5.dp, HBorder, RoundedCornerShape(14.dp))
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("Сколько раз", color = HInk, fontSize = 15.sp, modifier = Modifier.weight(1f))
            // From 2 a tap gives 1; at 1 it does nothing.
            StepBtn("−") { if (count.value > 1) count.value -= 1 }
            Text(
                "${count.value}",
                color = HInk,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                modifier = Modifier.widthIn(min = 36.dp),
            )
            // At 50 a tap is ignored.
            StepBtn("+") { if (count.value < 50) count.value += 1 }
        }
    }
}
