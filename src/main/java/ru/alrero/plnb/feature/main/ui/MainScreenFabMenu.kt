/*
 * Shows a right-aligned column of two tappable rows for the main screen's floating action menu.
 * Each tap closes the menu and turns diary voice mode off, then either shows recurring tasks or
 * increments a shared counter. Both actions only write to state holders that the caller passes in.
 */
package ru.alrero.plnb.feature.main.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

//  FAB меню
// ─────────────────────────────────────────────────────────────────────────────

@Composable
internal fun AnimatedVisibilityScope.MainScreenFabMenu(fabMenuVisible: MutableState<Boolean>, diaryVoiceMode: MutableState<Boolean>, showRecurringTasks: MutableState<Boolean>, openInboxInlineTrigger: MutableState<Int>) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.End, modifier = Modifier.padding(bottom = 4.dp)) {
        // The lambda is created once, with no keys, and captures the MutableState holders from the
        // first composition. It reads and writes their current values when tapped, so it does not
        // need rebuilding when those values change.
        val recurringTasksActions = remember { { fabMenuVisible.value = false; diaryVoiceMode.value = false; showRecurringTasks.value = true } }
        FabMenuRow("Регулярные задачи", "↺", Color(0xFF6B7280), onClick = recurringTasksActions)
        // A counter is used instead of a flag, so every tap produces a new value, for example 3
        // becomes 4, even when the last request was never reset.
        val taskAddActions = remember { { fabMenuVisible.value = false; diaryVoiceMode.value = false; openInboxInlineTrigger.value = openInboxInlineTrigger.value + 1 } }
        FabMenuRow("Новая задача", "✓", Color(0xFF2563EB), onClick = taskAddActions)
    }
}

/** One row of the FAB menu: a label pill and a round badge with the glyph; both react to a tap. */
@Composable
internal fun FabMenuRow(label: String, icon: String, color: Color, onClick: () -> Unit) {
    // The Row itself is clickable, so the pill, the badge and the 10dp gap between them all
    // trigger the same onClick.
    Row(
        modifier = Modifier.clickable(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The shadow is applied before the background with the same rounded shape, so the shadow
        // follows the pill's corners.
        Text(
            label,
            color = Color(0xFF1C1B1A),
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            modifier = Modifier
                .shadow(2.dp, RoundedCornerShape(10.dp))
                .background(Color.White, RoundedCornerShape(10.dp))
                .padding(horizontal = 12.dp, vertical = 7.dp),
        )
        // The size is set first, so the shadow and the circular background both fill a 44dp circle
        // in the caller's colour.
        Box(
            modifier = Modifier.size(44.dp).shadow(3.dp, CircleShape).background(color, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Text(icon, color = Color.White, fontSize = 18.sp)
        }
    }
}
