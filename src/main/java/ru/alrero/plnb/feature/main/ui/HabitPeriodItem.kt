/*
 * Renders a dropdown for choosing a habit's repeat period inside a lazy list item. A bordered
 * trigger row shows the label for the current period key, and tapping it flips the open flag.
 * While the flag is set, a bordered list of every option appears below the trigger. Tapping an
 * option writes its key into the period state and closes the list. Both states belong to the
 * caller, so the choice survives recomposition and can be read back there.
 */
package ru.alrero.plnb.feature.main.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Период с раскрывающимся списком. */
@Composable
fun LazyItemScope.HabitPeriodItem(
    periodOpen: MutableState<Boolean>,
    periodType: MutableState<String>
) {
    // Map keys are the stored period values, and the map's insertion order is the order the
    // options are listed in. A key not found here shows the daily label instead.
    val labels = mapOf("daily" to "Ежедневно", "weekly" to "Дни недели", "monthly" to "Дни месяца", "custom" to "Свой интервал")
    Column(modifier = Modifier.padding(horizontal = 16.dp)) {
        // кнопка-триггер
        val trigSrc = remember { MutableInteractionSource() }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .border(1.2.dp, HBorder, RoundedCornerShape(12.dp))
                .clickable(interactionSource = trigSrc, indication = null) {
                    periodOpen.value = !periodOpen.value
                }
                .padding(horizontal = 14.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) makes the label take the remaining width, which pushes the arrow to the
            // row's end.
            Text(labels[periodType.value] ?: "Ежедневно", modifier = Modifier.weight(1f), color = HInk, fontSize = 15.sp)
            Text(if (periodOpen.value) "▴" else "▾", color = HSub, fontSize = 13.sp)
        }
        // список вариантов
        if (periodOpen.value) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 6.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .border(1.dp, HBorder, RoundedCornerShape(12.dp))
            ) {
                for ((key, name) in labels) {
                    // remember is called inside the loop, so each option's source is tied to its
                    // call position; this holds because the map is fixed and always iterated in
                    // the same order.
                    val rowSrc = remember { MutableInteractionSource() }
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable(interactionSource = rowSrc, indication = null) {
                                // Setting the key and closing the list together means that picking
                                // the already selected option just closes the list.
                                periodType.value = key; periodOpen.value = false
                            }
                            .padding(horizontal = 14.dp, vertical = 11.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The selected option is marked twice, with semibold text and a check
                        // mark, and both come from comparing the option with the current key.
                        Text(name, modifier = Modifier.weight(1f), color = HInk, fontSize = 14.sp,
                            fontWeight = if (periodType.value == key) FontWeight.SemiBold else FontWeight.Normal)
                        if (periodType.value == key) Text("✓", color = HInk, fontSize = 13.sp)
                    }
                }
            }
        }
    }
}
