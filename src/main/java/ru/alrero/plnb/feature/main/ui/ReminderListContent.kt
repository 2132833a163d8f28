/*
 * Renders the caller's reminder times as rows with a "−" tap target that removes that entry from
 * the shared SnapshotStateList, followed by an add row that only sets showTimePicker to true. Both
 * pieces of state belong to the caller, and changing them triggers recomposition here.
 */
package ru.alrero.plnb.feature.main.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun ReminderListContent(
    reminders: SnapshotStateList<String>,
    showTimePicker: MutableState<Boolean>,
) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalArrangement = Arrangement.Top) {
        // Each row's removal uses the index from the current composition pass. After a removal the
        // list recomposes and the indices line up again. For example, tapping "−" on the second
        // row of ["08:00", "12:00"] calls removeAt(1) and leaves ["08:00"].
        reminders.forEachIndexed { idx, time ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    "−",
                    modifier = Modifier
                        .width(20.dp)
                        .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {
                            reminders.removeAt(idx)
                        },
                    color = HSub,
                    fontSize = 18.sp,
                    textAlign = TextAlign.Center,
                )
                Spacer(Modifier.width(12.dp))
                Text("Напоминание", modifier = Modifier.weight(1f), color = HInk, fontSize = 15.sp)
                Text(time, color = HSub, fontSize = 15.sp)
            }
            // A 32.dp start inset equals the 20.dp glyph column plus the 12.dp spacer, so the
            // divider begins under the label text.
            HorizontalDivider(modifier = Modifier.padding(start = 32.dp), thickness = 0.5.dp, color = HLine)
        }

        // This row never appends to reminders itself; it only raises the flag.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) { showTimePicker.value = true }
                .padding(vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A 20.dp width matches the "−" column so that both labels start at the same x
            // position.
            Text("+", modifier = Modifier.width(20.dp), color = HSub, fontSize = 18.sp, textAlign = TextAlign.Center)
            Spacer(Modifier.width(12.dp))
            Text("Добавить напоминание", color = HInk, fontSize = 15.sp)
        }
    }
}
