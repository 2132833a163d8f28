/*
 * Draws a wrapping row of selectable chips, one for each entry in a fixed list of unit keys. The
 * two caller-owned MutableState values are shared state. Which chip is highlighted depends on
 * reading customUnit during composition, so a tap that writes a new key recomposes every chip with
 * the new selection. Picking a chip also resets customCount.
 */
package ru.alrero.plnb.feature.main.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Takes state holders rather than plain values, so taps write straight back to the caller's state.
 * The class keeps no state of its own.
 */
class CustomUnitChips(
    private val customUnit: MutableState<String>,
    private val customCount: MutableState<Int>
) {
    /**
     * Selection is plain string equality between customUnit and each key. If customUnit holds a
     * value that is not in the list, no chip appears selected.
     */
    @Composable
    fun invoke(scope: LazyItemScope) {
        // Chips wrap onto new lines when the width runs out, with 8dp gaps between both columns
        // and rows.
        FlowRow(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Repeat period options: unit key to its chip label
            listOf(
                "\u0434\u0435\u043d\u044c" to "\u041a\u0430\u0436\u0434\u044b\u0439 \u0434\u0435\u043d\u044c",
                "\u043d\u0435\u0434\u0435\u043b\u044e" to "\u041a\u0430\u0436\u0434\u0443\u044e \u043d\u0435\u0434\u0435\u043b\u044e",
                "\u043c\u0435\u0441\u044f\u0446" to "\u041a\u0430\u0436\u0434\u044b\u0439 \u043c\u0435\u0441\u044f\u0446",
                "\u0433\u043e\u0434" to "\u041a\u0430\u0436\u0434\u044b\u0439 \u0433\u043e\u0434"
            ).forEach { (unit, label) ->
                val sel = customUnit.value == unit
                // With the indication turned off there is no ripple. The thicker, darker border
                // and the semibold label are the only signs that a chip is selected.
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(10.dp))
                        .border(
                            if (sel) 1.6.dp else 1.dp,
                            if (sel) HInk else HBorder,
                            RoundedCornerShape(10.dp)
                        )
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null
                        ) {
                            // Tapping any chip, even the one already selected, sets the count back
                            // to 1. A count chosen under one unit is never carried over to
                            // another.
                            customUnit.value = unit
                            customCount.value = 1
                        }
                        .padding(horizontal = 12.dp, vertical = 9.dp)
                ) {
                    // The text colour stays the same whether or not the chip is selected; only the
                    // font weight changes.
                    Text(
                        label,
                        color = HInk,
                        fontSize = 13.sp,
                        fontWeight = if (sel) FontWeight.SemiBold else FontWeight.Normal
                    )
                }
            }
        }
    }
}
