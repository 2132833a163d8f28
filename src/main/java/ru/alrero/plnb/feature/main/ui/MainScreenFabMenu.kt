package ru.alrero.plnb.feature.main.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

//  FAB меню
// ─────────────────────────────────────────────────────────────────────────────

@Composable
private fun AnimatedVisibilityScope.MainScreenFabMenu(fabMenuVisible: MutableState<Boolean>, diaryVoiceMode: MutableState<Boolean>, showRecurringTasks: MutableState<Boolean>, openInboxInlineTrigger: MutableState<Int>) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.End, modifier = Modifier.padding(bottom = 4.dp)) {
        // remember keeps one lambda per composition so FabMenuRow receives a stable onClick; it
        // captures the MutableState holders, not their values, so later writes still apply.
        val recurringTasksActions = remember { { fabMenuVisible.value = false; diaryVoiceMode.value = false; showRecurringTasks.value = true } }
        FabMenuRow("Регулярные задачи", "↺", Color(0xFF6B7280), onClick = recurringTasksActions)
        // Incrementing acts as a one-shot signal: each tap yields a new value even when the
        // previous one was never reset, so observers react on every press.
        val taskAddActions = remember { { fabMenuVisible.value = false; diaryVoiceMode.value = false; openInboxInlineTrigger.value = openInboxInlineTrigger.value + 1 } }
        FabMenuRow("Новая задача", "✓", Color(0xFF2563EB), onClick = taskAddActions)
    }
}
