/*
 * Builds the settings page as one scrolling column: the project list from SettingsTagsColumn, a
 * Telegram block driven by the planner view model's state, and rows that open the habits catalog
 * and log out. The Telegram block has two forms. When connected, it shows the bot, the
 * contact-to-tag mappings and a disconnect row. When not connected, it runs the connect-code flow:
 * request a code, send it to the bot, then check the status again.
 */
package ru.alrero.plnb.feature.main.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.alrero.plnb.feature.planner.ui.PlannerViewModel
import ru.alrero.plnb.feature.settings.ui.SettingsTagsColumn

/**
 * Settings of MainScreen: the projects (tags of SettingsViewModel), the Telegram link of
 * PlannerViewModel, the habits catalog and log-out.
 */
@Composable
fun SettingsScreen(vm: PlannerViewModel, onBack: () -> Unit, onOpenHabits: () -> Unit, onLogout: () -> Unit) {
    // Every state emission recomposes the page, so the Telegram block follows the results of the
    // view-model calls below with no extra wiring.
    val state by vm.state.collectAsState()
    // The status may have changed in Telegram since the planner loaded it.
    LaunchedEffect(Unit) { vm.loadTelegramStatus() }

    Column(Modifier.fillMaxSize().background(Color.White).verticalScroll(rememberScrollState())) {
        RecurPageHeader("Настройки", HInk, FontFamily.Default, onBack)

        HabitSectionLabel("Проекты")
        SettingsTagsColumn()

        HabitSectionLabel("Telegram")
        if (state.tgConnected) {
            // The bot name is appended only when the state holds a non-blank one, e.g. "Подключено
            // к @name"; otherwise the bare status shows.
            SettingsText("Подключено" + if (state.tgBotUsername.isNotBlank()) " к @${state.tgBotUsername}" else "")
            state.tgMappings.forEach { m ->
                Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text("${m.contactName} → ${m.tagName}", color = HInk, fontSize = 15.sp, modifier = Modifier.weight(1f))
                    // Mappings are deleted by contact name, so the contact is the key here; the
                    // row goes away once the view model publishes the new list.
                    Text("×", color = HSub, fontSize = 18.sp, modifier = Modifier.clickable { vm.telegramDeleteMapping(m.contactName) })
                }
            }
            HabitActionRow("Отключить Telegram", HInk) { vm.telegramDisconnect() }
        } else {
            SettingsText("Не подключено")
            // The check row appears only after a code has been generated, because until the code
            // is sent to the bot there is nothing to confirm.
            if (state.tgConnectCode.isNotBlank()) {
                SettingsText("Код: ${state.tgConnectCode}" + if (state.tgBotUsername.isNotBlank()) " — отправьте его боту @${state.tgBotUsername}" else "")
                HabitActionRow("Проверить подключение", HInk) { vm.loadTelegramStatus() }
            }
            HabitActionRow("Получить код", HInk) { vm.telegramGenerateCode() }
        }

        HorizontalDivider(Modifier.padding(top = 12.dp), thickness = 0.5.dp, color = HLine)
        HabitActionRow("Привычки", HInk, onOpenHabits)
        HorizontalDivider(thickness = 0.5.dp, color = HLine)
        // onLogout runs as the callback of vm.logout, so the screen is left only after the view
        // model has finished its part.
        HabitActionRow("Выйти", Color(0xFFEF4444)) { vm.logout { onLogout() } }
    }
}

@Composable
private fun SettingsText(text: String) {
    Text(text, color = HInk, fontSize = 15.sp, modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp))
}
